/*
 * Unchecked exception for an illegal object state, and the parent of the argument and
 * initialization exceptions here; its four constructors pass message and cause unchanged to
 * FoundationRuntimeException.
 */
package com.mitebex.foundation.exceptions;

public class FoundationInvalidStateException extends FoundationRuntimeException {

	private static final long serialVersionUID = 2572025177376670024L;

	public FoundationInvalidStateException() {
		super();
	}
	
	public FoundationInvalidStateException(String msg) {
		super(msg);
	}
	
	public FoundationInvalidStateException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public FoundationInvalidStateException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
