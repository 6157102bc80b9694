package com.mitebex.apex.exceptions;

/**
 * Exception thrown when the call to the service was valid but the data that
 * was returned was not assembled correctly and is not correct
 */
public class AlarmPointInvalidDataException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
     * Javadoc for {@link java.io.Serializable}.
     */
	private static final long serialVersionUID = 4678785812826327789L;
	
	/**
	 * Carries no message or cause.
	 */
	public AlarmPointInvalidDataException()
	{
	}

	public AlarmPointInvalidDataException(String msg)
	{
		super(msg);
	}

	public AlarmPointInvalidDataException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	/**
	 * Keeps both the message and the wrapped exception as the cause.
	 */
	public AlarmPointInvalidDataException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

}
