package com.mitebex.apex.exceptions;

/**
 * Exception for when there is improper usage of the AlarmPoint API. This class can be thrown to indicate that developers
 * are improperly using the AlarmPoint API. This exception indicates that a programmer made a validation mistake
 * somewhere in the code.
 *
 */
public class AlarmPointInvalidUsageException extends AlarmPointInvalidStateException {

	/**
	 * Sits under AlarmPointInvalidStateException, so handlers for invalid state also catch these
	 * programming mistakes.
	 */
	private static final long serialVersionUID = -3582951174156697581L;

	public AlarmPointInvalidUsageException(String msg) {
		super(msg);
	}
}
