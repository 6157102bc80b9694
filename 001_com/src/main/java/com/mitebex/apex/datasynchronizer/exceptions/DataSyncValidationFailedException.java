/*
 * Validation failure exception that, unlike the audit-event exceptions, carries only a message,
 * with no event or cause.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class DataSyncValidationFailedException extends AlarmPointRuntimeException {

	private static final long serialVersionUID = 4484038870952348701L;

	public DataSyncValidationFailedException(String msg) {
		super(msg);
	}

}
