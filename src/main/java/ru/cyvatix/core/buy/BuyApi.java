/*
 * Builds a new BuyService on each call. Its OkHttp client adds two headers to each request: an
 * Accept header carrying app and device info, and a Client-Device-Info header. Retrofit wraps the
 * client with Gson conversion.
 */
package ru.cyvatix.core.buy;

import android.content.Context;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.cyvatix.core.HeadersInterceptor;
import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.search.DeviceInfoHeaderBuilder;
import ru.cyvatix.core.utils.CoreDefined;

public class BuyApi {
    public static BuyService getService(Context context) {
        HeadersInterceptor headersInterceptor = new HeadersInterceptor();
        headersInterceptor.addHeader(HttpUtils.INFO_HEADER_KEY, HttpUtils.getInfoHeaderValue(context));
        headersInterceptor.addHeader("Client-Device-Info", DeviceInfoHeaderBuilder.getDeviceInfo(context, "click"));

        // As a network interceptor, the header interceptor applies to each request that reaches
        // the network, redirects included; the header values are computed only once, when the
        // service is built.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(headersInterceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(CoreDefined.getApiBaseUrl("https://yasen.flights.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(BuyService.class);
    }
}
