package com.mitebex.apex.exceptions;

/**
 * Exception thrown when a user attempts to login but their credentials are
 * invalid
 */
public class AlarmPointBadCredentialsException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3976741380313854004L;

	/**
	 * Carries no message or cause.
	 */
	public AlarmPointBadCredentialsException()
	{
	}

	public AlarmPointBadCredentialsException(String msg)
	{
		super(msg);
	}

	public AlarmPointBadCredentialsException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	public AlarmPointBadCredentialsException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

}
