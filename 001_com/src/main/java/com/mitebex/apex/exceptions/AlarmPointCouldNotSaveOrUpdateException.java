package com.mitebex.apex.exceptions;

/**
 * Exception thrown when the service could not save or update an object
 */
public class AlarmPointCouldNotSaveOrUpdateException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3257003241957832496L;

	/**
	 * Carries no message or cause.
	 */
	public AlarmPointCouldNotSaveOrUpdateException()
	{
	}

	public AlarmPointCouldNotSaveOrUpdateException(String msg)
	{
		super(msg);
	}

	public AlarmPointCouldNotSaveOrUpdateException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	/**
	 * Use this form when an underlying failure stopped the save, so its cause is kept.
	 */
	public AlarmPointCouldNotSaveOrUpdateException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

}
