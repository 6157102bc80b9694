/*
 * Exception for a required field left empty or absent; both constructors forward the message and
 * optional cause unchanged to AlarmPointRuntimeException.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointMissingRequiredFieldException extends AlarmPointRuntimeException {

	private static final long serialVersionUID = 4484038870952348700L;

	public AlarmPointMissingRequiredFieldException(String msg) {
		super(msg);
	}

	public AlarmPointMissingRequiredFieldException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}

}
