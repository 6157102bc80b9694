/*
 * Unchecked exception for a resource whose value is null; it extends FoundationRuntimeException
 * directly, outside the argument chain, so catching FoundationInvalidArgumentException does not
 * catch it.
 */
package com.mitebex.foundation.exceptions;

public class NullResourceValueException extends FoundationRuntimeException {

	private static final long serialVersionUID = 2840181290947659200L;

	public NullResourceValueException() {
		super();
	}
	
	public NullResourceValueException(String msg) {
		super(msg);
	}
	
	public NullResourceValueException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public NullResourceValueException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
