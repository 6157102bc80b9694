/*
 * Unchecked exception for a null argument, two levels under FoundationInvalidStateException
 * through FoundationInvalidArgumentException; its constructors add nothing, so catching either
 * ancestor also catches it.
 */
package com.mitebex.foundation.exceptions;

public class FoundationNullArgumentException extends FoundationInvalidArgumentException {
	
	private static final long serialVersionUID = 5798758771384156449L;

	public FoundationNullArgumentException() {
		super();
	}
	
	public FoundationNullArgumentException(String msg) {
		super(msg);
	}
	
	public FoundationNullArgumentException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public FoundationNullArgumentException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
