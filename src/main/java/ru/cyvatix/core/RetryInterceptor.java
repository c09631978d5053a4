package ru.cyvatix.core;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request again when it threw IOException or answered 500 or more, up to retriesCount
 * more times with retriesTimeout ms between tries; the last outcome is returned or thrown.
 */
public class RetryInterceptor implements Interceptor {

    /**
     * With the defaults a request is tried up to 4 times, sleeping 500 ms between, so 1.5 s of
     * waiting at most.
     */
    private static final int DEFAULT_RETRIES_COUNT = 3;
    private static final int DEFAULT_RETRIES_TIMEOUT = 500;

    private final int retriesCount;
    private final int retriesTimeout;

    public RetryInterceptor() {
        this(DEFAULT_RETRIES_COUNT, DEFAULT_RETRIES_TIMEOUT);
    }

    public RetryInterceptor(int retriesCount, int retriesTimeout) {
        this.retriesCount = retriesCount;
        this.retriesTimeout = retriesTimeout;
    }

    /**
     * Add as an application interceptor; OkHttp lets only those call proceed() more than once.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        for (int retry = 0; ; retry++) {
            try {
                Response response = chain.proceed(request);
                // Answers below 500, 4xx included, return at once; the last 5xx is returned open
                // for the caller to close.
                if (response.code() < 500 || retry == retriesCount) {
                    return response;
                }
                // The failed response is closed so its connection can be reused by the next try.
                response.close();
            } catch (IOException e) {
                if (retry == retriesCount) {
                    throw e;
                }
            }
            try {
                Thread.sleep(retriesTimeout);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }
}
