/*
 * Exception for a missing reference; both constructors forward the message and optional wrapped
 * cause unchanged to AlarmPointRuntimeException.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointMissingReferenceException extends AlarmPointRuntimeException {

	private static final long serialVersionUID = 7040254018676364933L;

	public AlarmPointMissingReferenceException(String msg) {
		super(msg);
	}

	public AlarmPointMissingReferenceException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}

}
