/*
 * Base checked exception carrying a search id and an HTTP response code. Both are nullable and
 * have getters and setters. The fields are protected, so subclass constructors assign responseCode
 * directly.
 */
package ru.cyvatix.core.http.exception;

public class AsSearchException extends Exception 
{
	protected String searchId;
	protected Integer responseCode;
	
	public AsSearchException() {}
	
	public AsSearchException(String searchId, Integer responseCode) {
		this.searchId = searchId;
		this.responseCode = responseCode;
	}
	
	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public Integer getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(Integer responseCode) {
		this.responseCode = responseCode;
	}

}
