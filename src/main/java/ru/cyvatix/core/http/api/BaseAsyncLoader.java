/*
 * Runs one asynchronous Retrofit request per load and routes the outcome to subclass hooks. A
 * subclass builds the call in createCall, and load enqueues it. The callback turns a bad status
 * into API_EXCEPTION, a null or rejected body into PARSING_EXCEPTION, and a transport failure into
 * CONNECTION_EXCEPTION. Otherwise it hands the body to onSuccess. The latest call is kept so
 * cancel can reach it.
 */
package ru.cyvatix.core.http.api;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.cyvatix.core.http.exception.ApiExceptions;

public abstract class BaseAsyncLoader<T> {

	public static final int RESPONSE_CODE_UNKNOWN = -1;

	private Call<T> call;

	protected abstract Call<T> createCall();
	protected abstract void onSuccess(T t);
	protected abstract boolean isDataValid(T t);
	protected abstract void onError(int exception, int responseCode);

	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}

	protected boolean isResponseCodeInvalid(int responseCode) {
		// Only codes above 200 count as invalid, so 201 or 204 go on to the body check.
		return responseCode > HttpURLConnection.HTTP_OK;
	}

	public void load() {
		// Each load replaces the stored call, so cancel only affects the most recent request.
		call = createCall();
		call.enqueue(new Callback<T>() {
			@Override
			public void onResponse(Call<T> call, Response<T> response) {
				// The status is checked before the body, so an error status reports API_EXCEPTION
				// even if a body parsed.
				if (isResponseCodeInvalid(response.code())) {
					onError(ApiExceptions.API_EXCEPTION, response.code());
				} else if (response.body() != null && isDataValid(response.body())) {
					onSuccess(response.body());
				} else {
					onError(ApiExceptions.PARSING_EXCEPTION, response.code());
				}
			}

			@Override
			public void onFailure(Call<T> call, Throwable t) {
				// A transport failure has no HTTP response, so the code passed is -1.
				onError(ApiExceptions.CONNECTION_EXCEPTION, RESPONSE_CODE_UNKNOWN);
			}
		});
	}
}
