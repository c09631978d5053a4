/*
 * Checked exception that adds a message string and a numeric exception code to the search id and
 * HTTP response code it inherits. Each constructor sets a different subset of these. Any
 * constructor without an exception code leaves it at GENERAL_PARSING_EXCEPTION (1000).
 */
package ru.cyvatix.core.http.exception;

public class ApiException extends AsSearchException 
{
	/**
	 * ApiException with Integer == 1000 can be treated as a General Parsing Exception or Generic Parser exception
	 */
	public static final int GENERAL_PARSING_EXCEPTION = 1000;
	

	// fields:
	private String exceptionMessage;
	/**
	 * The 1000 default holds unless a constructor or setExceptionCode replaces it.
	 */
	private Integer exceptionCode = GENERAL_PARSING_EXCEPTION;
	
	
	// constructors:
	public ApiException() {}

	/**
	 * Only the response code is set; the exception code stays 1000 and the message and search id
	 * stay null.
	 */
	public ApiException(Integer responseCode) {
		this.responseCode = responseCode;
	}
	
	public ApiException(Integer responseCode, Integer exceptionCode) {
		this.responseCode = responseCode;
		this.exceptionCode = exceptionCode;
	}

	public ApiException(String searchId, Integer responseCode) {
		this.setSearchId(searchId);
		this.responseCode = responseCode;
	}
	
	public ApiException(String searchId, Integer responseCode, Integer exceptionCode) {
		this.setSearchId(searchId);
		this.responseCode = responseCode;
		this.exceptionCode = exceptionCode;
	}
	
	/**
	 * Overloads are chosen by argument types: two Strings select this one, with the message first,
	 * while (String, Integer) selects the search id form.
	 */
	public ApiException(String exceptionMessage, String searchId) {
		this.setSearchId(searchId);
		this.exceptionMessage = exceptionMessage;
	}
	
	public ApiException(String exceptionMessage, String searchId, Integer responseCode) {
		this.setSearchId(searchId);
		this.exceptionMessage = exceptionMessage;
		this.responseCode = responseCode;
	}

	public ApiException(String exceptionMessage, String searchId, Integer responseCode, Integer exceptionCode) {
		this.setSearchId(searchId);
		this.exceptionMessage = exceptionMessage;
		this.responseCode = responseCode;
		this.exceptionCode = exceptionCode;
	}
	
	/**
	 * The argument is neither stored nor used as a cause. The object keeps code 1000 and null
	 * message, search id and response code.
	 */
	public ApiException(Exception e) {
	}
	
	
	// methods:
	
	public String getExceptionMessage() {
		// This field is separate from Throwable's message. No constructor passes it to super, so
		// getMessage() returns null.
		return exceptionMessage;
	}
	public Integer getExceptionCode() {
		return exceptionCode;
	}
	public void setExceptionCode(Integer exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

}
