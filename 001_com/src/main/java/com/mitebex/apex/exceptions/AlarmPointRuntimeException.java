/*
 * Common parent for the AlarmPoint runtime exceptions, built on FoundationRuntimeException. Its
 * constructors and both message methods only delegate to the parent.
 */
package com.mitebex.apex.exceptions;

import com.mitebex.foundation.exceptions.FoundationRuntimeException;

/**
 * This is the parent for most AlarmPoint runtime exceptions.
 * 
 * 
 */
public class AlarmPointRuntimeException extends FoundationRuntimeException
{	
	private static final long serialVersionUID = 1586675812582194652L;

	public AlarmPointRuntimeException()
	{
		super();
	}
	
	
	public AlarmPointRuntimeException(String msg)
	{
		super(msg);
	}
	
	
	public AlarmPointRuntimeException(Throwable wrappedException)
	{
		super(wrappedException);
	}	
	
	
	public AlarmPointRuntimeException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

	
	/**
     * {@inheritDoc}
     */
	@Override	
	public String getMessage()
	{
		return super.getMessage();
	}
	
	/**
	 * Public override so subclasses can return the raw message from their own getMessage, as the
	 * not-unique, quota and user-does-not-exist exceptions do.
	 */
	@Override	
	public String getRawMessage()
	{
		return super.getRawMessage();
	}

}
