/*
 * Middle of the argument-error chain: it extends FoundationInvalidStateException and is the parent
 * of FoundationNullArgumentException and FoundationBadStateArgumentException, so one catch of this
 * type covers both; constructors only forward.
 */
package com.mitebex.foundation.exceptions;

public class FoundationInvalidArgumentException extends FoundationInvalidStateException {

	private static final long serialVersionUID = 442603786578615004L;

	public FoundationInvalidArgumentException() {
		super();
	}
	
	public FoundationInvalidArgumentException(String msg) {
		super(msg);
	}
	
	public FoundationInvalidArgumentException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public FoundationInvalidArgumentException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
