package com.mitebex.foundation.exceptions;

/**
 * This exception indicates an unlimited retries should be done
 */
public class UnlimitedRetryException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public UnlimitedRetryException(Exception ex) { 
		super(ex);
	}
}
