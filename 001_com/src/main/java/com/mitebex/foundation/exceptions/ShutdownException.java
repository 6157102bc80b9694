/*
 * Unchecked exception tied to shutdown, a direct child of FoundationRuntimeException; its
 * constructors only forward, so its message is tag-wrapped by the parent's getMessage.
 */
package com.mitebex.foundation.exceptions;

public class ShutdownException extends FoundationRuntimeException {

	private static final long serialVersionUID = 594496783290501120L;

	public ShutdownException() {
		super();
	}
	
	public ShutdownException(String msg) {
		super(msg);
	}
	
	public ShutdownException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public ShutdownException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
