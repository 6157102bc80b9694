package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

/**
 * Thrown when the synchronizer action for a row cannot be carried out.
 */
public class AlarmPointInvalidActionException extends AlarmPointRuntimeException {

	/**
	 * Unchecked; the constructors take a message, optionally with the underlying cause.
	 */
	private static final long serialVersionUID = -4993792598014452797L;

	public AlarmPointInvalidActionException(String msg) {
		super(msg);
	}

	public AlarmPointInvalidActionException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}

}
