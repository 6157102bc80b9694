/*
 * Exception for a missing property; both constructors forward the message and optional cause
 * unchanged to AlarmPointRuntimeException.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointMissingPropertyException extends AlarmPointRuntimeException {
	private static final long serialVersionUID = 2523102687002961222L;

	public AlarmPointMissingPropertyException(String message) {
		super(message);
	}

	public AlarmPointMissingPropertyException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
