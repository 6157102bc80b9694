package com.mitebex.apex.exceptions;

/**
 * Exception thrown when a user attempts to call a method on an object that has
 * not been fully initialized
 */
public class AlarmPointIncompleteInitializationException extends AlarmPointInvalidStateException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = -2144999483090849375L;

	/**
	 * A subtype of the invalid-state exception, so handlers for that type also catch this one.
	 */
	public AlarmPointIncompleteInitializationException()
	{
	}

	public AlarmPointIncompleteInitializationException(String msg)
	{
		super(msg);
	}

	public AlarmPointIncompleteInitializationException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	public AlarmPointIncompleteInitializationException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

}
