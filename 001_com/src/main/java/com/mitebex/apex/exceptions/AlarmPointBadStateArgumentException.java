package com.mitebex.apex.exceptions;

/**
 * Exception thrown when a method is called on an object in an invalid state.
 */
public class AlarmPointBadStateArgumentException extends AlarmPointInvalidArgumentException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 2435971731151391196L;

	/**
	 * A subtype of the invalid-argument exception, so handlers for that type also catch this one.
	 */
	public AlarmPointBadStateArgumentException()
	{
	}

	public AlarmPointBadStateArgumentException(String msg)
	{
		super(msg);
	}

	public AlarmPointBadStateArgumentException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	public AlarmPointBadStateArgumentException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

}
