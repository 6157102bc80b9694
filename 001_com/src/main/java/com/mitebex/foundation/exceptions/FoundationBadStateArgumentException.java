package com.mitebex.foundation.exceptions;

/**
 * Occurs when an argument, or a combination of arguments supplied
 * to a method produces an illegal state which cannot be adequately
 * handled.
 */
public class FoundationBadStateArgumentException extends FoundationInvalidArgumentException {

	/**
	 * Changing this id makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6474781207956007241L;
	
	public FoundationBadStateArgumentException() {
		super();
	}
	
	public FoundationBadStateArgumentException(String msg) {
		super(msg);
	}
	
	/**
	 * Unchecked, and it is a FoundationInvalidArgumentException, so handlers for that type also
	 * catch this one.
	 */
	public FoundationBadStateArgumentException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public FoundationBadStateArgumentException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
	
}
