/*
 * Unchecked exception for a bad call stack, built only through its four constructors. It has no
 * static raise helper, so callers create it with new and throw it themselves.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class InvalidCallStackException extends ScriptInterpreterRuntimeException
{
	private static final long serialVersionUID = 6240671957412895712L;
	
	public InvalidCallStackException()
	{
		
	}
	
	public InvalidCallStackException(String msg)
	{
		super(msg);
	}
	
	public InvalidCallStackException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public InvalidCallStackException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
}
