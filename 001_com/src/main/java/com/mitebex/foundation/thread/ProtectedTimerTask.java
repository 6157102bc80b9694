package com.mitebex.foundation.thread;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.text.MessageFormat;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import com.mitebex.foundation.log.FormattedLogging;

/**
 * The run method needs to be wrapped in a try/catch because a thrown exception can
 * cause the TimerThread to stop executing tasks.
 *
 */
public class ProtectedTimerTask extends TimerTask {

	/**
	 * Logged prior to the task being executed (debug level).
	 * Parameters: name.
	 */
	private static final String TASK_BEGIN =
		"Starting internal event {0}.";
	
	/**
	 * Logged once the task has successfully completed execution (debug level).
	 * Parameters: name.
	 */
	private static final String TASK_SUCCESS =
		"Successfully finished internal event {0}.";
	
	/**
	 * Logged if the task throws an exception which is not otherwise handled (error level).
	 * Parameters: name, Throwable.
	 */
	private static final String TASK_FAILURE =
		"Internal event {0} failed due to an unhandled exception: {1}";

	/**
	 * The descriptive name of the event, to be displayed in troubleshooting logs.
	 */
	private String _name = null;
	
	/**
	 * The event that will periodically execute.
	 */
	private Callable<?> _task = null;
	
	/**
	 * The logger being used for status information.
	 */
	private FormattedLogging _logger = null;

	/**
	 * Constructor.
	 */
	public ProtectedTimerTask(
		final String name, 
		final Callable<?> task,
		final FormattedLogging logger) {
		// Argument checks come before any field is set, so a failed construction leaves no partly
		// built task.
		super();
		
		if (name == null) {
			throw new FoundationNullArgumentException(
				"name");
		}
		
		// The trimmed name is the one stored; for example, " job " is logged as "job".
		String localName = name.trim();
		if (localName.length() == 0) {
			throw new FoundationInvalidArgumentException(
				"name must be non-emtpy when trimmed of leading/trailing " +
				"whitespace");
		}
		
		if (task == null) {
			throw new FoundationNullArgumentException(
				"task");
		}
		
		if (logger == null) {
			throw new FoundationNullArgumentException(
				"logger");
		}
		
		setName(localName);
		setTask(task);
		setLogger(logger);
	}
	
	/**
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// The outer catch handles failures of the logger itself, so no exception reaches the Timer
		// thread.
		try {
			try {
				getLogger().debug(MessageFormat.format(TASK_BEGIN, getName()));
				
				getTask().call();
				
				getLogger().debug(MessageFormat.format(TASK_SUCCESS, getName()));
			}
			catch (Throwable e) {
				getLogger().error(
					MessageFormat.format(TASK_FAILURE, getName(), e), e);
			}
		}
		catch (Throwable e) {
			// Last resort when logging fails while reporting an error.
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * @param name String value to use.
	 */
	private void setName(
		final String name) {
		// These asserts restate the constructor checks and only run with assertions enabled.
		assert name != null;
		assert name.trim().length() == name.length();
		assert name.length() > 0;
		
		_name = name;
	}
	
	/**
	 * @param task Task to store.
	 */
	private void setTask(
		final Callable<?> task) {
		assert task != null;
		
		_task = task;
	}
	
	/**
	 * @param logger Logger to store.
	 */
	private void setLogger(
		final FormattedLogging logger) {
		assert logger != null;
		
		_logger = logger;
	}
	
	/**
	 * @return The name of the event.
	 */
	private String getName() {
		// Checked on each read as well as on write, as a guard on the field.
		assert _name != null;
		assert _name.trim().length() == _name.length();
		assert _name.length() > 0;
		
		return _name;
	}
	
	/**
	 * @return The task being managed by this service.
	 */
	private Callable<?> getTask() {
		assert _task != null;
		
		return _task;
	}
	
	/**
	 * @return The logger used by this class.
	 */
	private FormattedLogging getLogger() {
		assert _logger != null;
		
		return _logger;
	}
	
}
