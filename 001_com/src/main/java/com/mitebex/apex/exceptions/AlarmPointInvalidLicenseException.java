/*
 * Unchecked licence exception whose constructors only pass the message and cause up to
 * AlarmPointRuntimeException.
 */
package com.mitebex.apex.exceptions;

public class AlarmPointInvalidLicenseException extends AlarmPointRuntimeException
{
	private static final long serialVersionUID = 1111760658532022261L;
	
	public AlarmPointInvalidLicenseException()
	{
		super();
	}

	public AlarmPointInvalidLicenseException(String message)
	{
		super(message);
	}

	public AlarmPointInvalidLicenseException(Throwable cause)
	{
		super(cause);
	}

	public AlarmPointInvalidLicenseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Returns the parent's raw message instead of the parent's own getMessage result.
	 */
	@Override
	public String getMessage()
	{
		return super.getRawMessage();
	}
}
