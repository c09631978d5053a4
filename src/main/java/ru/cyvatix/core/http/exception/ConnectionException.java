/*
 * Stateless checked exception; the second constructor ignores its Exception argument.
 */
package ru.cyvatix.core.http.exception;

public class ConnectionException extends Exception 
{
	public ConnectionException() {}
	
	public ConnectionException(Exception e) {
	}
}
