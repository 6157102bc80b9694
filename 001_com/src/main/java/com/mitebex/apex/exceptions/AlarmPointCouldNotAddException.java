package com.mitebex.apex.exceptions;

/**
 * Exception thrown when the service could not add an object
 */
public class AlarmPointCouldNotAddException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3905241208505644340L;
	
	/**
	 * Carries no message or cause.
	 */
	public AlarmPointCouldNotAddException()
	{
	}

	public AlarmPointCouldNotAddException(String msg)
	{
		super(msg);
	}

	public AlarmPointCouldNotAddException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	/**
	 * Use this form when an underlying failure stopped the add, so its cause is kept.
	 */
	public AlarmPointCouldNotAddException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

}
