package com.mitebex.foundation.exceptions;

/**
 * This exception may be thrown when an exceptional condition is met
 * for which the message alone is sufficient and the stack trace is not needed,
 * such as a failed explicit validation check.
 */
public class FoundationSuppressLogStackTraceException extends FoundationRuntimeException {
	/**
	 * Adds no behaviour of its own; skipping the stack trace is left to whatever logs this type.
	 */
	private static final long serialVersionUID = 5507112573857400218L;

	public FoundationSuppressLogStackTraceException() {
		super();
	}
	
	public FoundationSuppressLogStackTraceException(String msg) {
		super(msg);
	}
	
	public FoundationSuppressLogStackTraceException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	/**
	 * The message is still wrapped in message tags by the inherited getMessage.
	 */
	public FoundationSuppressLogStackTraceException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
