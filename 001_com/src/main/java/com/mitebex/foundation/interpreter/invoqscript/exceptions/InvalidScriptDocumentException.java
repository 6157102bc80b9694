/*
 * Unchecked exception for a script document judged invalid. Its constructors forward message and
 * cause to ScriptInterpreterRuntimeException without adding any state.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class InvalidScriptDocumentException extends ScriptInterpreterRuntimeException
{
	private static final long serialVersionUID = 3257853185887384120L;
	
	public InvalidScriptDocumentException()
	{
		
	}
	
	public InvalidScriptDocumentException(String msg)
	{
		super(msg);
	}
	
	public InvalidScriptDocumentException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public InvalidScriptDocumentException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
	
	
	
  //---- Static helpers  ----//
   public static void raise(String msg)
   {
   	// This always throws, so code placed after a raise call in the same branch never runs.
   	throw new InvalidScriptDocumentException(msg);
   }
}
