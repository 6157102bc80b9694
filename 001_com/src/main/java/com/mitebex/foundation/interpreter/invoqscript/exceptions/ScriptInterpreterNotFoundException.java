/*
 * Unchecked exception for when a script interpreter cannot be found. Its constructors pass message
 * and cause straight through to ScriptInterpreterRuntimeException.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class ScriptInterpreterNotFoundException extends ScriptInterpreterRuntimeException
{
	private static final long serialVersionUID = 3257563992955565363L;
	
	public ScriptInterpreterNotFoundException()
	{
		
	}
	
	public ScriptInterpreterNotFoundException(String msg)
	{
		super(msg);
	}
	
	public ScriptInterpreterNotFoundException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public ScriptInterpreterNotFoundException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
	
	
	
  //---- Static helpers  ----//
   public static void raise(String msg)
   {
   	// The method always throws, so raise never returns normally despite its void type, and a
   	// caller can use it as a one-line guard.
   	throw new ScriptInterpreterNotFoundException(msg);
   }
}
