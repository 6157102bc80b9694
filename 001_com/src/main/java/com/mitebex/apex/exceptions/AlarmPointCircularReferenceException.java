package com.mitebex.apex.exceptions;

/**
 * Exception thrown when a circular reference exists between two entities.
 */
public class AlarmPointCircularReferenceException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = -404688660847649020L;
	
	/**
	 * Carries no message or cause.
	 */
	public AlarmPointCircularReferenceException()
	{
	}

	public AlarmPointCircularReferenceException(String msg)
	{
		super(msg);
	}

	public AlarmPointCircularReferenceException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	public AlarmPointCircularReferenceException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}


}
