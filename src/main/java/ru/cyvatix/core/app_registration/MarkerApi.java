/*
 * Builds a new MarkerService on each getService call. It sets up an OkHttp client with a retry
 * interceptor and a fixed Content-Encoding header, then wraps that client in Retrofit with Gson
 * conversion; nothing is cached between calls.
 */
package ru.cyvatix.core.app_registration;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.cyvatix.core.HeadersInterceptor;
import ru.cyvatix.core.RetryInterceptor;
import ru.cyvatix.core.utils.CoreDefined;

public class MarkerApi {
    private static final String CONTENT_ENCODING_KEY = "Content-Encoding";
    private static final String CONTENT_ENCODING_VALUE = "gson";
    private static final int RETRIES_COUNT = 3;
    private static final int RETRIES_TIMEOUT = 500;
    public static final String MARKER_API_BASE_URL = "https://nano.flights.example";

    public static MarkerService getService() {
        HeadersInterceptor headersInterceptor = new HeadersInterceptor();
        headersInterceptor.addHeader(CONTENT_ENCODING_KEY, CONTENT_ENCODING_VALUE);

        // Application interceptors run in the order they are added, so the retry interceptor sits
        // outside the header interceptor and receives each request before the header is added.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(RETRIES_COUNT, RETRIES_TIMEOUT))
                .addInterceptor(headersInterceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(CoreDefined.getApiBaseUrl(MARKER_API_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(MarkerService.class);
    }
}
