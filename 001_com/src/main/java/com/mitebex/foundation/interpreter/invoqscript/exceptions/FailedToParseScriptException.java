/*
 * Unchecked exception for script text that cannot be parsed. The comparison classes throw it when
 * operands cannot be compared, and constructors forward message and cause to the base type.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class FailedToParseScriptException extends ScriptInterpreterRuntimeException
{
	private static final long serialVersionUID = 3761975943018656307L;
	
	public FailedToParseScriptException()
	{
		
	}
	
	public FailedToParseScriptException(String msg)
	{
		super(msg);
	}
	
	public FailedToParseScriptException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public FailedToParseScriptException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}
	
	
	
  //---- Static helpers  ----//
   public static void raise(String msg)
   {
   	// The method always throws, so raise never returns normally despite its void type, and a
   	// caller can use it as a one-line guard.
   	throw new FailedToParseScriptException(msg);
   }
}
