/*
 * AsSearchException subtype whose constructors set a response code alone or together with a search
 * id.
 */
package ru.cyvatix.core.http.exception;

public class ServerException extends AsSearchException {

	public ServerException() {}
	
	public ServerException(Integer responseCode) {
		super();
		this.responseCode = responseCode;
	}

	public ServerException(String searchId, Integer responseCode) {
		super(searchId, responseCode);
	}
}
