/*
 * Unchecked exception for use before setup has finished; it extends
 * FoundationInvalidStateException, so a handler catching that type or FoundationRuntimeException
 * also catches it, and its constructors only forward arguments.
 */
package com.mitebex.foundation.exceptions;

public class FoundationIncompleteInitializationException extends FoundationInvalidStateException {

	private static final long serialVersionUID = -963863537076319884L;

	public FoundationIncompleteInitializationException() {
		super();
	}
	
	public FoundationIncompleteInitializationException(String msg) {
		super(msg);
	}
	
	public FoundationIncompleteInitializationException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public FoundationIncompleteInitializationException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
