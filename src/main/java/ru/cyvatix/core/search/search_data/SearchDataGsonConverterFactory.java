/*
 * Plugs search requests into Retrofit. Request bodies are serialized by RequestBodyConverter with
 * the Gson passed to create. Every response body, whatever its declared type, is parsed by
 * SearchDataListConverter into a list of SearchData.
 */
package ru.cyvatix.core.search.search_data;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import ru.cyvatix.core.search.RequestBodyConverter;

public class SearchDataGsonConverterFactory extends Converter.Factory {

    private Gson gson;

    public SearchDataGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static SearchDataGsonConverterFactory create(Gson requestBodyGson) {
        return new SearchDataGsonConverterFactory(requestBodyGson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The type argument is ignored, so this factory fits only endpoints whose responses are
        // search data lists.
        return new SearchDataListConverter();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter<>(gson, type);
    }
}
