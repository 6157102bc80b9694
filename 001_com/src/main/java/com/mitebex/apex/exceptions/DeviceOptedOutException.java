package com.mitebex.apex.exceptions;

/**
 * 
 * A non-retriable delivery exception, raised when the intended device has
 * opted out of receiving the message.
 * 
 */

public class DeviceOptedOutException extends NdaException
{
    private static final long serialVersionUID = 1L;

    /**
     * The argument order differs from NdaException, which takes the code before the service
     * message.
     */
    public DeviceOptedOutException(String msg, String serviceMessage, int errorCode)
	{
		super(msg, errorCode, serviceMessage);
	}


	@Override
	public boolean canRetry()
	{
		return false;
	}

}
