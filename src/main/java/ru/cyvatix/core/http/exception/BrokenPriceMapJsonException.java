/*
 * Checked exception with an optional status code and message.
 */
package ru.cyvatix.core.http.exception;

public class BrokenPriceMapJsonException extends Exception {

	/**
	 * Boxed Integer, so getStatusCode returns null after the message-only constructor.
	 */
	private Integer statusCode;

	/**
	 * The int argument is autoboxed. The message stays null.
	 */
	public BrokenPriceMapJsonException(int statusCode) {
		this.statusCode = statusCode;
	}

	public BrokenPriceMapJsonException(String detailMessage) {
		super(detailMessage);
	}

	public BrokenPriceMapJsonException(String detailMessage, int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}
}
