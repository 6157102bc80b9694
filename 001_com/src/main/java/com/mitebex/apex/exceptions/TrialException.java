/*
 * Checked exception carrying only a message, passed to Exception.
 */
package com.mitebex.apex.exceptions;

/**
 * 试用 异常
 */
public class TrialException extends Exception {
	private static final long serialVersionUID = 1L;

	public TrialException(String message) {
		super(message);
	}
}
