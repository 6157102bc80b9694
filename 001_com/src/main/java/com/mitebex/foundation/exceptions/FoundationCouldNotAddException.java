/*
 * Unchecked exception for a failed add; each constructor only forwards to
 * FoundationRuntimeException, so getMessage returns the text wrapped in message tags and
 * getRawMessage returns it bare.
 */
package com.mitebex.foundation.exceptions;

public class FoundationCouldNotAddException extends FoundationRuntimeException {

	private static final long serialVersionUID = 2572025188376670024L;

	public FoundationCouldNotAddException() {
		super();
	}
	
	public FoundationCouldNotAddException(String msg) {
		super(msg);
	}
	
	public FoundationCouldNotAddException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public FoundationCouldNotAddException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
