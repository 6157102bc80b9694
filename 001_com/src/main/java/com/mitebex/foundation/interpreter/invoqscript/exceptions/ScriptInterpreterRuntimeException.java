/*
 * Root unchecked exception for the interpreter, extending RuntimeException. Each sibling exception
 * here extends it, so a single catch of this type handles them all.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

public class ScriptInterpreterRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 3761121652515484720L;
	
	public ScriptInterpreterRuntimeException()
	{
		
	}
	
	public ScriptInterpreterRuntimeException(String msg)
	{
		super(msg);
	}
	
	public ScriptInterpreterRuntimeException(Throwable wrappedException)
	{
		super(wrappedException);
	}
	
	public ScriptInterpreterRuntimeException(String msg, Throwable wrappedException)
	{
		super(msg, wrappedException);
	}

	/**
	 * This returns the message given to the constructor. When only a cause was given,
	 * RuntimeException supplies the cause's toString as the message.
	 */
	@Override
	public String getMessage()
	{
		return super.getMessage();
	}
	
	
  //---- Static helpers  ----//
   public static void raise(String msg)
   {
   	// The method always throws, so raise never returns normally despite its void type.
   	throw new ScriptInterpreterRuntimeException(msg);
   }
}
