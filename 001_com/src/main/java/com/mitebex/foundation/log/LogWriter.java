package com.mitebex.foundation.log;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A custom writer class that allows loggers to write text that is redirected to
 * a specific logging level.
 * 
 */
public class LogWriter extends StringWriter {
	private Logger logger;
	private Level level;

	/**
	 * Creates a log writer.
	 * 
	 * @param loggerName
	 *            The logger name.
	 * @param level
	 *            The log level.
	 */
	public LogWriter(String loggerName, Level level) {
		this.setLogger(Logger.getLogger(loggerName));
		this.setLevel(level);
	}

	@Override
	public void flush() {
		this.getLogger().log(this.getLevel(), this.getBuffer().toString());
	}

	private Logger getLogger() {
		return this.logger;
	}

	private void setLogger(Logger logger) {
		this.logger = logger;
	}

	private Level getLevel() {
		return this.level;
	}

	private void setLevel(Level level) {
		this.level = level;
	}
}
