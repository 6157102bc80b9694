/*
 * Delivery failure that may be tried again: it passes message, server code and server text to
 * NdaException and answers true from canRetry.
 */
package com.mitebex.apex.exceptions;

/**
 * Thrown when a retriable delivery exception occurs.
 * 
 */

public class RetriableDeliveryException extends NdaException
{

    private static final long serialVersionUID = 1229522911984636467L;

    public RetriableDeliveryException(String msg, int serverCode, String serverMessage)
	{
		super(msg, serverCode, serverMessage);
	}

	@Override
	public boolean canRetry()
	{
		return true;
	}

}
