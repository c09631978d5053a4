package ru.cyvatix.core.search.search_id_data;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import ru.cyvatix.core.search.RequestBodyConverter;

/**
 * Retrofit gets every response body from here as search id data, whatever the declared return
 * type, while request bodies go through the supplied Gson.
 */
public class SearchIdDataGsonConverterFactory extends Converter.Factory {

    private Gson gson;

    public SearchIdDataGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static SearchIdDataGsonConverterFactory create(Gson requestBodyGson) {
        return new SearchIdDataGsonConverterFactory(requestBodyGson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new SearchIdConverter();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter<>(gson, type);
    }
}
