package com.mitebex.foundation.log;

public interface LogMessages {
	/**
	 * For an English message string response to logging.
	 */
	public abstract String getLogMessage();
}
