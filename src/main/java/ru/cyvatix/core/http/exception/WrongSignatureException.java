/*
 * AsSearchException subtype, built either empty or with both a search id and a response code.
 */
package ru.cyvatix.core.http.exception;

public class WrongSignatureException extends AsSearchException {
	
	public WrongSignatureException() {}

	public WrongSignatureException(String searchId, Integer responseCode) {
		super(searchId, responseCode);
	}

}
