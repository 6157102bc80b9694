package com.mitebex.apex.exceptions;

/**
 * Generic database exception.
 */
public class AlarmPointDatabaseException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = -1822854503994395185L;

	
	/**
	 * Carries no message or cause.
	 */
	public AlarmPointDatabaseException()
	{
		super();
	}

	public AlarmPointDatabaseException(String message)
	{
		super(message);
	}

	public AlarmPointDatabaseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public AlarmPointDatabaseException(Throwable cause)
	{
		super(cause);
	}	

	/**
	 * Delegates unchanged to the parent getMessage.
	 */
	@Override
	public String getMessage()
	{
		return super.getMessage();
	}
}
