package com.mitebex.apex.exceptions;

/**
 * Exception thrown when an exception is thrown while retrieving data from the
 * database.
 */
public class AlarmPointDatabaseAccessException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3257289119226212402L;

	/**
	 * Carries no message or cause.
	 */
	public AlarmPointDatabaseAccessException()
	{
	}

	public AlarmPointDatabaseAccessException(String msg)
	{
		super(msg);
	}

	public AlarmPointDatabaseAccessException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	/**
	 * Keeps the underlying database failure as the cause.
	 */
	public AlarmPointDatabaseAccessException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

}
