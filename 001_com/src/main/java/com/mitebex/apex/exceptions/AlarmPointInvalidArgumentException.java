package com.mitebex.apex.exceptions;

/**
 * Exception thrown when a user attempts to use an invalid or illegal argument
 * during a call to a service
 */
public class AlarmPointInvalidArgumentException extends AlarmPointInvalidStateException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3689631376395612473L;

	/**
	 * A subtype of the invalid-state exception, so handlers for that type also catch invalid
	 * arguments.
	 */
	public AlarmPointInvalidArgumentException()
	{
	}

	public AlarmPointInvalidArgumentException(String msg)
	{
		super(msg);
	}

	public AlarmPointInvalidArgumentException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	public AlarmPointInvalidArgumentException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}


}
