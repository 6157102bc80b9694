package com.mitebex.apex.exceptions;

/**
 * Exception thrown when an Apex organization ID does not exist for a request
 */
public class AlarmPointCompanyUnrecognizedException extends AlarmPointCompanyException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 957041216687155473L;

	/**
	 * Default constructor
	 */
	public AlarmPointCompanyUnrecognizedException()
	{
		// Carries no message or cause.
		super();
	}
	
	/**
	 * Constructor for setting error message
	 * 
	 * @param msg - error message
	 */
	public AlarmPointCompanyUnrecognizedException(String msg)
	{
		// Passes the message through to the company exception parent.
		super(msg);
	}
	
	/**
	 * Constructor used when exception is wrapped around another exception.
	 * 
	 * @param wrappedException - exception to wrap
	 */
	public AlarmPointCompanyUnrecognizedException(Throwable wrappedException)
	{
		// Keeps the wrapped exception as the cause.
		super(wrappedException);
	}
	
	/**
	 * Constructor for setting error message and exception to wrap
	 * 
	 * @param msg - error message
	 * @param wrappedException - exception to wrap
	 */
	public AlarmPointCompanyUnrecognizedException(String msg, Throwable wrappedException)
	{
		// Keeps both the message and the wrapped exception as the cause.
		super(msg, wrappedException);
	}
}
