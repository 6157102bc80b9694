/*
 * Unchecked exception under FoundationRuntimeException with the same four forwarding constructors
 * as its siblings; it adds no fields, so message wrapping and the consumption flag come from the
 * parent.
 */
package com.mitebex.foundation.exceptions;

public class FoundationNativeException extends FoundationRuntimeException  {

	private static final long serialVersionUID = -1667708220956307271L;
	
	public FoundationNativeException() {
		super();
	}
	
	public FoundationNativeException(String msg) {
		super(msg);
	}
	
	public FoundationNativeException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public FoundationNativeException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}

}
