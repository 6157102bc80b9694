/*
 * Exception for a failed XSLT application; both constructors pass the message and optional cause
 * straight to AlarmPointRuntimeException without further handling.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointCannotApplyXSLTException extends AlarmPointRuntimeException {

	private static final long serialVersionUID = -321668123932411939L;

	public AlarmPointCannotApplyXSLTException(String msg) {
		super(msg);
	}

	public AlarmPointCannotApplyXSLTException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}

}
