/*
 * Unchecked exception for a script that fails while it runs. Its four constructors pass the
 * message and cause unchanged to ScriptInterpreterRuntimeException.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class FailedToExecuteScriptException extends ScriptInterpreterRuntimeException
{
	private static final long serialVersionUID = 3905809677542307634L;
	
	public FailedToExecuteScriptException()
	{
		
	}
	
	public FailedToExecuteScriptException(String msg)
	{
		super(msg);
	}
	
	public FailedToExecuteScriptException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public FailedToExecuteScriptException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
	
	
	
  //---- Static helpers  ----//
   public static void raise(String msg)
   {
   	// The method always throws, so raise never returns normally despite its void type, and a
   	// caller can use it as a one-line guard.
   	throw new FailedToExecuteScriptException(msg);
   }
}
