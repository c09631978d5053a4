/*
 * Builds Retrofit SearchService clients for the search endpoints. Each getService call creates a
 * fresh OkHttp client with extended timeouts, a header interceptor, a retry interceptor and an
 * optional caller interceptor. The headers are computed at that moment from
 * DeviceInfoHeaderBuilder and HttpUtils. The type argument only chooses which Gson converter
 * factory parses responses, and the base URL comes from CoreDefined with this class's default as
 * fallback.
 */
package ru.cyvatix.core.search;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

import ru.cyvatix.core.HeadersInterceptor;
import ru.cyvatix.core.RetryInterceptor;
import ru.cyvatix.core.http.AsOkHttpClient;
import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.search.search_data.SearchDataGsonConverterFactory;
import ru.cyvatix.core.search.search_id_data.SearchIdDataGsonConverterFactory;
import ru.cyvatix.core.utils.CoreDefined;

public class SearchApi {

    /**
     * Any type value other than TYPE_SEARCH_ID, not just TYPE_SEARCH_DATA, gets the search-data
     * converter.
     */
    public static final int TYPE_SEARCH_ID = 1;
    public static final int TYPE_SEARCH_DATA = 2;

    public static final int PROGRESS_MAX_VALUE = 1000;

    public static final int DEFAULT_SEARCH_DURATION_SEC = 30;
    public static final int DEFAULT_SEARCH_CACHE_TIME = 15;

    public static final String UNIVERSAL_SEARCH_ENDPOINT_BASE_URL = "https://api.flightsearch.example";

    public static SearchService getService(final Context context, final int type) {
        return getService(context, type, null);
    }

    /**
     * Headers are built on every call, so a new service picks up the current network state, token
     * and device id, while an existing service keeps the values it was built with.
     */
    public static SearchService getService(final Context context, final int type, final Interceptor interceptor) {

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(AsOkHttpClient.Builder.EXTENDED_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(AsOkHttpClient.Builder.EXTENDED_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeadersInterceptor(buildHeaders(context)))
                .addInterceptor(new RetryInterceptor());

        // The caller's interceptor is added last among the application interceptors, so it runs
        // after the header and retry interceptors and sees requests that already carry the
        // headers.
        if (interceptor != null) {
            clientBuilder.addInterceptor(interceptor);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .baseUrl(CoreDefined.getApiBaseUrl(UNIVERSAL_SEARCH_ENDPOINT_BASE_URL))
                .addConverterFactory(createConverterFactory(type))
                .build();

        return retrofit.create(SearchService.class);
    }

    private static Converter.Factory createConverterFactory(final int type) {

        // Only fields marked with Gson's @Expose annotation are read or written by either
        // converter.
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();

        if (type == TYPE_SEARCH_ID) {
            return SearchIdDataGsonConverterFactory.create(gsonBuilder.create());
        } else {
            return SearchDataGsonConverterFactory.create(gsonBuilder.create());
        }

    }

    private static Map<String, String> buildHeaders(final Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put(DeviceInfoHeaderBuilder.HEADER_DEVICE_INFO, DeviceInfoHeaderBuilder.getDeviceInfo(context, DeviceInfoHeaderBuilder.SOURCE.SEARCH));
        headers.put("Accept", HttpUtils.getInfoHeaderValue(context.getApplicationContext()));
        headers.put("Content-Encoding", "gson");
        return headers;
    }
}
