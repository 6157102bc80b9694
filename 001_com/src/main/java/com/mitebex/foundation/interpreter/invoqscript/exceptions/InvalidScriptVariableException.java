/*
 * Unchecked exception for an invalid script variable. Its constructors forward message and cause
 * to ScriptInterpreterRuntimeException, and it adds no fields of its own.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class InvalidScriptVariableException extends ScriptInterpreterRuntimeException
{
	private static final long serialVersionUID = 4761975943098658307L;
	
	
	public InvalidScriptVariableException()
	{
		
	}
	
	public InvalidScriptVariableException(String msg)
	{
		super(msg);
	}
	
	public InvalidScriptVariableException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public InvalidScriptVariableException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
	
	
	
  //---- Static helpers  ----//
   public static void raise(String msg)
   {
   	// The method always throws, so raise never returns normally despite its void type, and a
   	// caller can use it as a one-line guard.
   	throw new InvalidScriptVariableException(msg);
   }
}
