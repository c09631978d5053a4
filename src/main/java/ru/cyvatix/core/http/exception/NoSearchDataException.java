/*
 * Checked exception with no fields and only a no-argument constructor.
 */
package ru.cyvatix.core.http.exception;

public class NoSearchDataException extends Exception {
	
	public NoSearchDataException() {}
	
}
