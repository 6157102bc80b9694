package com.mitebex.apex.exceptions;

/**
 * Parent class for all company-related exceptions. Exceptions of this type may<br>
 * be thrown when an organization's existence or properties is/are being<br>verified.
 *
 */
public abstract class AlarmPointCompanyException extends AlarmPointException
{
	/**
     * Required to prevent a compiler warning. For more information, see the
     * Javadoc for {@link java.io.Serializable}.
     */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	protected AlarmPointCompanyException()
	{
		
	}
	
	/**
	 * Constructor for setting error message
	 * 
	 * @param msg error message
	 */
	protected AlarmPointCompanyException(String msg)
	{
		// Subclasses pass their message through to AlarmPointException.
		super(msg);
	}
	
	/**
	 * Constructor used when exception is wrapped around another exception.
	 * 
	 * @param wrappedException - exception to wrap
	 */
	protected AlarmPointCompanyException(Throwable wrappedException)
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
	protected AlarmPointCompanyException(String msg, Throwable wrappedException)
	{
		// Keeps both the message and the wrapped exception as the cause.
		super(msg, wrappedException);
	}
}
