/*
 * Exception for an entity with no external key given; both constructors forward the message and
 * optional cause unchanged to AlarmPointRuntimeException.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointNoExternalKeySpecifiedException extends AlarmPointRuntimeException {
	
	private static final long serialVersionUID = 5993635895269082276L;

	public AlarmPointNoExternalKeySpecifiedException(String msg) {
		super(msg);
	}

	public AlarmPointNoExternalKeySpecifiedException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
