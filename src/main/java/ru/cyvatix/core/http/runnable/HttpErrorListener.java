/*
 * Callback that receives an error code, an HTTP response code and a search id; ErrorRunnable calls
 * it.
 */
package ru.cyvatix.core.http.runnable;

public interface HttpErrorListener {
	void onError(int errorCode, int responseCode, String searchId);
}
