package com.mitebex.apex.component.hub.ape2.foundation;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An extension to the standard Exception class allowing chained Throwable objects. Provides methods to setting and 
 * chaining exception data.
 */
public class ChainingException extends Exception
{
    /**
	 * Required for Serializable interface
	 */
	private static final long serialVersionUID = -1441800661313955863L;
    
	/**
     * Stored to hold the original cause of the Exception
     */
    private Throwable chain;
    
    /**
     * Default Constructor
     */
    public ChainingException() 
    {
        super();
    }
    
    /**
     * Constructor which sets the message that identifies this Exception
     * @param message is the message set
     */
    public ChainingException(String message) 
    {
        super(message);
    }
    
    /**
     * Constructor which sets the original cause of this Exception
     * @param exception is the exception cause
     */
    public ChainingException(Throwable exception)
    {
        this.setChain(exception);
    }
    
    /**
     * Constructor which sets both the message and the original cause
     * @param message is the message
     * @param exception is the cause
     */
    public ChainingException(String message, Throwable exception)
    {
        super(message);
        this.setChain(exception);
    }
    
    /**
     * Sets the chained Exception.
     * @param exception the chained Exception.
     */
    private void setChain(Throwable exception)
    {
        this.chain = exception;
    }
    
    /**
     * Override the internal printStackTrace
     */
    public void printStackTrace()
    {
        printStackTrace(System.err);
    }
    
    /**
     * Override the internal printStackTrace
     * @param stream sets the print stream
     */
    public void printStackTrace(PrintStream stream)
    {
        super.printStackTrace(stream);
        if (chain != null)
        {
            stream.println(chain.toString());
            chain.printStackTrace(stream);
        }
    }
    /**
     * Override the internal printStackTrace
     * @param writer sets the print writer
     */
    public void printStackTrace(PrintWriter writer)
    {
        super.printStackTrace(writer);
        if (chain != null)
        {
            writer.println(chain.toString());
            chain.printStackTrace(writer);
        }
    }
}
