/*
 * Packs an error code, a response code and a search id with an HttpErrorListener, and passes all
 * three to the listener when run.
 */
package ru.cyvatix.core.http.runnable;

public class ErrorRunnable implements Runnable
{
	
	// fields:
	private int errorCode;
	private int responseCode;
	private String searchId;
	private HttpErrorListener errorListener;
	
	
	
	public ErrorRunnable(int errorCode, int responseCode, String searchId, HttpErrorListener errorListener) {
		this.errorCode = errorCode;
		this.responseCode = responseCode;
		this.searchId = searchId;
		this.errorListener = errorListener;
	}
	
	
	/**
	 * With this constructor, responseCode stays 0 and searchId stays null.
	 */
	public ErrorRunnable(int errorCode, HttpErrorListener errorListener) {
		this.errorCode = errorCode;
		this.errorListener = errorListener;
	}

	
	@Override
	public void run() 
	{
		// A null listener makes run do nothing.
		if (errorListener != null) {
			errorListener.onError(errorCode, responseCode, searchId);
		}
	}
}
