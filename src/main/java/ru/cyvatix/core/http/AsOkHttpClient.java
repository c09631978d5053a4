/*
 * Wraps one OkHttp request and its response for blocking use. Builder collects the URL, method,
 * headers, timeouts and interceptors, and build fixes the request and derives a client configured
 * with them. The caller then runs sendRequest, which executes the call on the current thread and
 * throws ApiException for error statuses. After that the caller reads the body through a getter
 * and calls close to cancel the call and release the response. sendRequest keeps the call and
 * response in fields that the getters and close read.
 */
package ru.cyvatix.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;

public class AsOkHttpClient {

    public static final MediaType JSON = MediaType.parse("application/json");
    public static final MediaType WWW_FORM = MediaType.parse("application/x-www-form-urlencoded");

    private OkHttpClient client;
    private Request request;
    private Call call;
    private Response response;

    /**
     * Only Builder.build creates instances; build replaces the plain client made here with one
     * derived from it.
     */
    private AsOkHttpClient(Request request) {
        this.request = request;
        client = new OkHttpClient();
    }

    private OkHttpClient getClient() {
        return client;
    }

    public void sendRequest() throws ApiException, ConnectionException {
        if (request.url() == null) {
            throw new RuntimeException("URL should be set before sendRequest()");
        }
        try {
            call = client.newCall(request);
            // execute blocks until the response arrives; any IOException, timeouts included, is
            // reported as ConnectionException.
            response = call.execute();
        } catch (IOException ex) {
            throw new ConnectionException();
        }
        validateResponse();
    }

    /**
     * Cancels the call, so a request still blocking in sendRequest fails, and closes the response.
     */
    public void close() {
        if (call != null) {
            call.cancel();
        }
        if (response != null) {
            response.close();
        }
    }

    /**
     * The body getters need a completed sendRequest, since response is null before it. An OkHttp
     * body can be consumed only once, so use just one of these getters per request.
     */
    public InputStream getResponseBodyInputStream() throws IOException {
        return response.body().byteStream();
    }

    public String getResponseBodyString() throws ConnectionException {
        try {
            return response.body().string();
        } catch (IOException e) {
            throw new ConnectionException();
        }
    }

    private void validateResponse() throws ApiException, ConnectionException {
        int code = response.code();
        // Any status from 400 up fails, so 404 and 500 throw ApiException while 204 and 304 pass.
        if (code >= 400) {
            throw new ApiException();
        }
    }

    public int getStatusCode() throws ConnectionException {
        return response.code();
    }

    /**
     * Reads the header from the request that was sent, not from the response.
     */
    public String getHeader(String key) {
        return request.header(key);
    }

    public InputStream getResponseStream() throws IOException {
        return response.body().byteStream();
    }

    public static class Builder {

        /**
         * Timeouts in milliseconds, that is 10, 20, 30 and 45 seconds; the Builder uses 30 seconds
         * for both connect and read unless they are set.
         */
        public static final int TINY_TIMEOUT = 10000;
        public static final int SHORT_TIMEOUT = 20000;
        public static final int STANDARD_TIMEOUT = 30000;
        public static final int EXTENDED_TIMEOUT = 45000;

        private Request.Builder requestBuilder;
        private long connectTimeoutMs;
        private long readTimeoutMs;
        private List<Interceptor> interceptors;

        public Builder() {
            this.requestBuilder = new Request.Builder();
            this.connectTimeoutMs = STANDARD_TIMEOUT;
            this.readTimeoutMs = STANDARD_TIMEOUT;
            this.interceptors = new ArrayList<>();
        }

        public Builder url(String url) {
            requestBuilder.url(url);
            return this;
        }

        /**
         * post and put store the content with the given media type; whichever method is set last
         * wins.
         */
        public Builder post(String content, MediaType mediaType) {
            requestBuilder.post(RequestBody.create(mediaType, content));
            return this;
        }

        public Builder put(String content, MediaType mediaType) {
            requestBuilder.put(RequestBody.create(mediaType, content));
            return this;
        }

        public Builder get() {
            requestBuilder.get();
            return this;
        }

        public Builder connectTimeout(long timeoutInMs) {
            connectTimeoutMs = timeoutInMs;
            return this;
        }

        public Builder readTimeout(long timeoutInMs) {
            readTimeoutMs = timeoutInMs;
            return this;
        }

        public Builder addHeader(String name, String value) {
            requestBuilder.addHeader(name, value);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        /**
         * The client is rebuilt with the timeouts and with the interceptors as network
         * interceptors, so they run only for calls that hit the network.
         */
        public AsOkHttpClient build() {
            // The request is built here, so Builder calls made after build do not change it.
            AsOkHttpClient asClient = new AsOkHttpClient(requestBuilder.build());
            OkHttpClient.Builder clientBuilder = asClient.getClient().newBuilder()
                    .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
            clientBuilder.networkInterceptors().addAll(interceptors);
            asClient.client = clientBuilder.build();

            return asClient;
        }
    }
}
