/*
 * Exception for a model object that cannot be found; both constructors forward the message and
 * optional wrapped cause unchanged to AlarmPointRuntimeException.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointMissingModelObjectException extends AlarmPointRuntimeException {

	private static final long serialVersionUID = -804238705426916186L;
	
	public AlarmPointMissingModelObjectException(String msg) {
		super(msg);
	}

	public AlarmPointMissingModelObjectException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
	
}
