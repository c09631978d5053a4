/*
 * OkHttp interceptor that adds every header in its map to each outgoing request and then passes
 * the request down the chain; addHeader can extend the map between requests.
 */
package ru.cyvatix.core;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor {

    private final Map<String, String> headers;

    public HeadersInterceptor() {
        headers = new HashMap<>();
    }

    /**
     * Keeps the given map itself, so later changes the caller makes to it show up in the following
     * requests.
     */
    public HeadersInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    public void addHeader(String headerKey, String headerValue) {
        headers.put(headerKey, headerValue);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = applyHeaders(chain.request());

        return chain.proceed(request);
    }

    private Request applyHeaders(Request request) {
        Request.Builder builder = request.newBuilder();

        Iterator<String> headerIterator = headers.keySet().iterator();
        while (headerIterator.hasNext()) {
            String header = headerIterator.next();
            // addHeader appends rather than replaces, so a name already on the request ends up
            // with two values.
            builder.addHeader(header, headers.get(header));
        }

        return builder.build();
    }
}
