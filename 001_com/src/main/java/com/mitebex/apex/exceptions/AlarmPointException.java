package com.mitebex.apex.exceptions;

import com.mitebex.foundation.exceptions.FoundationException;

/**
 * Root exception for generic alarmpoint application exceptions
 */
public class AlarmPointException extends FoundationException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3258125856181204025L;
	
	/**
	 * This is a checked exception, unlike the runtime exceptions in this package.
	 */
	public AlarmPointException()
	{
		super();
	}

	public AlarmPointException(String message)
	{
		super(message);
	}

	public AlarmPointException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public AlarmPointException(Throwable cause)
	{
		super(cause);
	}	

	/**
	 * Delegates unchanged to the FoundationException getMessage.
	 */
	@Override
	public String getMessage()
	{
		return super.getMessage();
	}
}
