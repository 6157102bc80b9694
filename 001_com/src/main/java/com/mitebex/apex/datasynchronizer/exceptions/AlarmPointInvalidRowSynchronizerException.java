/*
 * Exception for an invalid row synchronizer; both constructors forward the message and optional
 * wrapped cause unchanged to AlarmPointRuntimeException.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointInvalidRowSynchronizerException extends AlarmPointRuntimeException {
	private static final long serialVersionUID = 3158139518401294957L;
	
	public AlarmPointInvalidRowSynchronizerException(String msg) {
		super(msg);
	}
	
	public AlarmPointInvalidRowSynchronizerException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
