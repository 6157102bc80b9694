/*
 * Exception for a bad model object; both constructors pass the message and optional cause straight
 * to AlarmPointRuntimeException without further handling.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointBadModelObjectException extends AlarmPointRuntimeException {
	
	private static final long serialVersionUID = 7157045269939455169L;

	public AlarmPointBadModelObjectException(String msg) {
		super(msg);
	}

	public AlarmPointBadModelObjectException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}

}
