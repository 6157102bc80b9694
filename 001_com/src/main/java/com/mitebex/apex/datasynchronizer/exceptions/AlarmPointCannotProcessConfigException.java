/*
 * Extends AlarmPointException, unlike the other shown synchronizer exceptions, which derive from
 * AlarmPointRuntimeException; both constructors forward the message and optional cause unchanged.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointException;

/**
 * Throw this exception when the config can't be processed.
 *
 */
public class AlarmPointCannotProcessConfigException extends AlarmPointException {

	private static final long serialVersionUID = -4131211604819184545L;

	public AlarmPointCannotProcessConfigException(String msg) {
		super(msg);
	}

	public AlarmPointCannotProcessConfigException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
