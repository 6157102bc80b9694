package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

/**
 * Thrown when no tables are specified to process an entity.
 *
 */
public class AlarmPointNoTablesSpecifiedException extends AlarmPointRuntimeException {

	/**
	 * Unchecked; the two-argument form wraps the underlying cause together with the message.
	 */
	private static final long serialVersionUID = 8955275890201873060L;

	public AlarmPointNoTablesSpecifiedException(String msg) {
		super(msg);
	}

	public AlarmPointNoTablesSpecifiedException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}

}
