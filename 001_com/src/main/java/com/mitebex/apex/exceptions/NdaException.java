/*
 * Abstract base for delivery failures that records the server's code and message beside the
 * exception message. Subclasses decide canRetry: the retriable one answers true, the opted-out one
 * false.
 */
package com.mitebex.apex.exceptions;

/**
 * Common base for retriable/non-retriable delivery exceptions.
 * 
 */

public abstract class NdaException extends AlarmPointRuntimeException
{
    private static final long serialVersionUID = 1L;
    private final int serverCode;
    private final String serverMessage;

    /**
     * Package-private, so only subclasses in this package can call it.
     */
    NdaException(String msg, int serverCode, String serverMessage)
    {
        super(msg);

        this.serverCode    = serverCode;
        this.serverMessage = serverMessage;
    }


    public int getServerCode()
    {
        return serverCode;
    }


    public String getServerMessage()
    {
        return serverMessage;
    }
    

    public abstract boolean canRetry();
}
