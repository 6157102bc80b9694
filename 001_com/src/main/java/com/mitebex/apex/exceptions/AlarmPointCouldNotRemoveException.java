package com.mitebex.apex.exceptions;

/**
 * Exception thrown when the service could not remove an object
 */
public class AlarmPointCouldNotRemoveException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3689912890060453938L;

	/**
	 * Carries no message or cause.
	 */
	public AlarmPointCouldNotRemoveException()
	{
	}

	public AlarmPointCouldNotRemoveException(String msg)
	{
		super(msg);
	}

	public AlarmPointCouldNotRemoveException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	/**
	 * Use this form when an underlying failure stopped the removal, so its cause is kept.
	 */
	public AlarmPointCouldNotRemoveException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}


}
