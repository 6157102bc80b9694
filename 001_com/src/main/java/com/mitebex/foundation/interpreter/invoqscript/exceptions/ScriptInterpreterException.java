/*
 * General interpreter exception. Because it extends ScriptInterpreterRuntimeException it is
 * unchecked, so methods may throw it without declaring it.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class ScriptInterpreterException extends ScriptInterpreterRuntimeException
{
	private static final long serialVersionUID = 3546921372669785141L;
	
	public ScriptInterpreterException()
	{
		
	}
	
	public ScriptInterpreterException(String msg)
	{
		super(msg);
	}
	
	public ScriptInterpreterException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public ScriptInterpreterException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
	
	
	
  //---- Static helpers  ----//
   public static void raise(String msg)
   {
   	// This always throws, so code placed after a raise call in the same branch never runs.
   	throw new ScriptInterpreterException(msg);
   }
}
