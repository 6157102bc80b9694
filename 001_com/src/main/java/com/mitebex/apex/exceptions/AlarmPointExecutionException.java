package com.mitebex.apex.exceptions;

/**
 * Exception thrown when an object's execution fails.
 */
public class AlarmPointExecutionException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = -1443748104557039260L;

	/**
	 * Carries no message or cause.
	 */
	public AlarmPointExecutionException()
	{
	}

	public AlarmPointExecutionException(String msg)
	{
		super(msg);
	}

	public AlarmPointExecutionException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	/**
	 * Keeps the failure that stopped execution as the cause.
	 */
	public AlarmPointExecutionException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

}
