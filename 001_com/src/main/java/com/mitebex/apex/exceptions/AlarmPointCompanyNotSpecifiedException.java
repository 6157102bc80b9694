package com.mitebex.apex.exceptions;

/**
 * Exception thrown when an Apex organization ID is not specified during a login attempt
 * and/or incoming request
 */
public class AlarmPointCompanyNotSpecifiedException extends AlarmPointCompanyException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3681535752919294933L;

    /**
     * Default constructor
     */
	public AlarmPointCompanyNotSpecifiedException()
	{
		// Carries no message or cause.
		super();
	}
	
	/**
	 * Constructor for setting error message
	 * 
	 * @param msg - error message
	 */
	public AlarmPointCompanyNotSpecifiedException(String msg)
	{
		// Passes the message through to the company exception parent.
		super(msg);
	}
	
	/**
	 * Constructor used when exception is wrapped around another exception.
	 * 
	 * @param wrappedException - exception to wrap
	 */
	public AlarmPointCompanyNotSpecifiedException(Throwable wrappedException)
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
	public AlarmPointCompanyNotSpecifiedException(String msg, Throwable wrappedException)
	{
		// Keeps both the message and the wrapped exception as the cause.
		super(msg, wrappedException);
	}
}
