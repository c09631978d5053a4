/*
 * AsSearchException subtype. The single-Integer constructor sets only the response code and leaves
 * the search id null.
 */
package ru.cyvatix.core.http.exception;

public class NoResultsFoundException extends AsSearchException {
	
	public NoResultsFoundException() {}

	public NoResultsFoundException(Integer responseCode) {
		super();
		this.responseCode = responseCode;
	}

	public NoResultsFoundException(String searchId, Integer responseCode) {
		super(searchId, responseCode);
	}
}
