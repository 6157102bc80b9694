package com.mitebex.apex.exceptions;

/**
 * Exception thrown when a method is called on an object in an invalid state.
 */
public class AlarmPointInvalidStateException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3258135773277402680L;

	/**
	 * Base type for the invalid-argument, invalid-property and incomplete-initialization
	 * exceptions.
	 */
	public AlarmPointInvalidStateException()
	{
	}

	public AlarmPointInvalidStateException(String msg)
	{
		super(msg);
	}

	public AlarmPointInvalidStateException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	public AlarmPointInvalidStateException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

}
