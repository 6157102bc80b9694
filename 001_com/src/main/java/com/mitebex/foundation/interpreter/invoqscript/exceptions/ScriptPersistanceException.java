/*
 * Unchecked exception for failures while persisting scripts. Its constructors forward message and
 * cause to ScriptInterpreterRuntimeException.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class ScriptPersistanceException extends ScriptInterpreterRuntimeException
{
	private static final long serialVersionUID = 3672897680042803639L;
	
	public ScriptPersistanceException()
	{
		
	}
	
	public ScriptPersistanceException(String msg)
	{
		super(msg);
	}
	
	public ScriptPersistanceException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public ScriptPersistanceException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
	
	
	
  //---- Static helpers  ----//
   public static void raise(String msg)
   {
   	// This always throws, so code placed after a raise call in the same branch never runs.
   	throw new ScriptPersistanceException(msg);
   }
}
