package com.mitebex.apex.exceptions;

/**
 * Exception thrown when an invalid schedule is encountered.
 */
public class AlarmPointInvalidScheduleException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 2654325856181204025L;

	/**
	 * Defaults to an empty string, so it is never null unless a caller sets it to null.
	 */
	private String recipientName = "";
	
	public AlarmPointInvalidScheduleException(String msg)
	{
		super(msg);
	}

	/**
	 * Records which recipient has the invalid schedule.
	 */
	public AlarmPointInvalidScheduleException(String msg, String name)
	{
		super(msg);
		setRecipientName(name);
	}
	

	public AlarmPointInvalidScheduleException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	public AlarmPointInvalidScheduleException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

	public String getRecipientName()
	{
		return recipientName;
	}

	public void setRecipientName(String recipientName)
	{
		this.recipientName = recipientName;
	}
	
	/**
	 * Returns the raw message from the parent instead of its usual getMessage result.
	 */
	@Override
	public String getMessage()
	{
		return getRawMessage();
	}

}
