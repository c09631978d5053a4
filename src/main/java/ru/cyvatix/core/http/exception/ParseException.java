package ru.cyvatix.core.http.exception;

/**
 * Parsing failure carrying an optional message and a code.
 */
public class ParseException extends Exception 
{
	/**
	 * ParseException with Integer == 1000 can be treated as a General Parsing Exception or Generic Parser exception
	 */
	public static final int GENERAL_PARSING_EXCEPTION = 1000;
	

	// fields:
	private String exceptionMessage;
	/**
	 * Constructors that take no exceptionCode leave it at GENERAL_PARSING_EXCEPTION.
	 */
	private Integer exceptionCode = GENERAL_PARSING_EXCEPTION;
	
	
	// constructors:
	public ParseException() {}

	public ParseException(Integer exceptionCode) {
		this.exceptionCode = exceptionCode;
	}
	
	public ParseException(String exceptionMessage, Integer exceptionCode) {
		this.exceptionMessage = exceptionMessage;
		this.exceptionCode = exceptionCode;
	}

	/**
	 * The passed exception is ignored and not kept as the cause.
	 */
	public ParseException(Exception e) {
	}
	
	
	// methods:
	
	public String getExceptionMessage() {
		return exceptionMessage;
	}
	public Integer getExceptionCode() {
		return exceptionCode;
	}
	public void setExceptionCode(Integer exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

}
