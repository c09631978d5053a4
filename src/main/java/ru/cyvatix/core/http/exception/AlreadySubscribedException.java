/*
 * Checked exception with no fields or constructors of its own.
 */
package ru.cyvatix.core.http.exception;

public class AlreadySubscribedException extends Exception {}
