/*
 * Checked exception carrying only a message string, passed to Exception.
 */
package com.mitebex.foundation.interpreter.sablecc.lexer;

public class LexerException extends Exception {
	private static final long serialVersionUID = -4807272285955587339L;

	public LexerException(String message) {
		super(message);
	}
}
