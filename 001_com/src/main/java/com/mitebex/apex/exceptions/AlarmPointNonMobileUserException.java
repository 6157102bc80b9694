/*
 * Exception type whose four constructors pass straight to AlarmPointException, adding no state of
 * its own.
 */
package com.mitebex.apex.exceptions;

public class AlarmPointNonMobileUserException extends AlarmPointException {

	private static final long serialVersionUID = -7726007595778568782L;

	public AlarmPointNonMobileUserException() {
		super();
	}

	public AlarmPointNonMobileUserException(String message) {
		super(message);
	}

	public AlarmPointNonMobileUserException(String message, Throwable cause) {
		super(message, cause);
	}

	public AlarmPointNonMobileUserException(Throwable cause) {
		super(cause);
	}

	/**
	 * Delegates to the superclass, so the message matches AlarmPointException's.
	 */
	public String getMessage() {
		return super.getMessage();
	}
	
}
