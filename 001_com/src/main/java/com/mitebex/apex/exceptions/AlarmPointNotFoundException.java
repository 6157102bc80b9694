/*
 * Reports an attempt to access a resource that does not exist. Every constructor passes its
 * arguments to the parent and then calls setConsumptionThrowable(true), so each instance carries
 * that flag whichever constructor built it.
 */
package com.mitebex.apex.exceptions;

/**
 * This problem is the result of trying to acccess a nonexistent resource 
 * 
 */

public class AlarmPointNotFoundException extends AlarmPointRuntimeException
{
	private static final long serialVersionUID = 3544671776207288112L;

	public AlarmPointNotFoundException() 
	{
		super();
		setConsumptionThrowable(true);
	}

	public AlarmPointNotFoundException(String msg) 
	{
		super(msg);
		setConsumptionThrowable(true);
	}


	public AlarmPointNotFoundException(Throwable wrappedException) 
	{
		super(wrappedException);
		setConsumptionThrowable(true);
	}


	public AlarmPointNotFoundException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
		setConsumptionThrowable(true);
	}

}
