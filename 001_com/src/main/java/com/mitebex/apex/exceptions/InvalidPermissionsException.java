/*
 * Runtime exception that adds nothing to AlarmPointRuntimeException: each of its four constructors
 * passes message and cause unchanged to the parent.
 */
package com.mitebex.apex.exceptions;

public class InvalidPermissionsException extends AlarmPointRuntimeException
{

	private static final long serialVersionUID = -7967077498583858473L;

	public InvalidPermissionsException()
	{
		super();
    }


    public InvalidPermissionsException(String msg)
    {
        super(msg);
    }


    public InvalidPermissionsException(Throwable wrappedException)
    {
        super(wrappedException);
    }


    public InvalidPermissionsException(String msg, Throwable wrappedException)
    {
        super(msg, wrappedException);
    }
    

}
