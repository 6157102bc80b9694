package com.mitebex.apex.exceptions;

/**
 * Exception thrown when a method is no longer supported
 */
public class AlarmPointDeprecatedException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 6755785623563372408L;

	/**
	 * Carries no message or cause.
	 */
	public AlarmPointDeprecatedException()
	{
	}

	public AlarmPointDeprecatedException(String msg)
	{
		super(msg);
	}

	public AlarmPointDeprecatedException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	/**
	 * Keeps both the message and the wrapped exception as the cause.
	 */
	public AlarmPointDeprecatedException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
}
