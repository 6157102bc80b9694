/*
 * Unchecked exception for a script document that cannot be parsed. Every constructor hands its
 * message and cause to ScriptInterpreterRuntimeException, so catching that base type also catches
 * this one.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class FailedToParseScriptDocumentException extends ScriptInterpreterRuntimeException
{
	private static final long serialVersionUID = 3258415049281515824L;
	
	public FailedToParseScriptDocumentException()
	{
		
	}
	
	public FailedToParseScriptDocumentException(String msg)
	{
		super(msg);
	}
	
	public FailedToParseScriptDocumentException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public FailedToParseScriptDocumentException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
	
	
	
  //---- Static helpers  ----//
   public static void raise(String msg)
   {
   	// This always throws, so code placed after a raise call in the same branch never runs.
   	throw new FailedToParseScriptDocumentException(msg);
   }
}
