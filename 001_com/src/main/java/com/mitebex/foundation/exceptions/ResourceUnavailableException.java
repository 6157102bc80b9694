/*
 * Unchecked exception for a resource that cannot be reached, a direct child of
 * FoundationRuntimeException whose four constructors forward message and cause without change.
 */
package com.mitebex.foundation.exceptions;

public class ResourceUnavailableException extends FoundationRuntimeException {

	private static final long serialVersionUID = 2840181290947659200L;

	public ResourceUnavailableException() {
		super();
	}
	
	public ResourceUnavailableException(String msg) {
		super(msg);
	}
	
	public ResourceUnavailableException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public ResourceUnavailableException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
