/*
 * Turns a Retrofit @Body value into a JSON request body, using the Gson and Type fixed at
 * construction.
 */
package ru.cyvatix.core.search;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Writes a request body as UTF-8 JSON with the given Gson.
 */
public class RequestBodyConverter<T> implements Converter<T, RequestBody> {

    /**
     * The media type is parsed once and shared. Its UTF-8 charset is also the encoding OkHttp uses
     * for the string body.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson;
    private final Type type;

    public RequestBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public RequestBody convert(T value) {
        // Serialising with the declared Type rather than the runtime class keeps generic type
        // information, such as a List's element type.
        return RequestBody.create(MEDIA_TYPE, gson.toJson(value, type));
    }
}
