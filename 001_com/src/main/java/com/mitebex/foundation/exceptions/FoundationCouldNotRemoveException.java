/*
 * Unchecked exception for a failed remove, a direct sibling of FoundationCouldNotAddException
 * under FoundationRuntimeException; every constructor hands its message and cause straight to the
 * parent unchanged.
 */
package com.mitebex.foundation.exceptions;

public class FoundationCouldNotRemoveException extends FoundationRuntimeException {

	private static final long serialVersionUID = 2572061988370172324L;

	public FoundationCouldNotRemoveException() {
		super();
	}
	
	public FoundationCouldNotRemoveException(String msg) {
		super(msg);
	}
	
	public FoundationCouldNotRemoveException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public FoundationCouldNotRemoveException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
