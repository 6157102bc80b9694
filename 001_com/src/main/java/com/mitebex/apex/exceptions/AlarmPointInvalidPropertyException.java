package com.mitebex.apex.exceptions;

/**
 * Exception thrown when an invalid or illegal property is used
 */
public class AlarmPointInvalidPropertyException extends AlarmPointInvalidStateException
{
    /**
     * Required to prevent a compiler warning. For more information, see the
     * Javadoc for {@link java.io.Serializable}.
     */
    private static final long serialVersionUID = 1689625176395673207L;

    /**
     * A subtype of the invalid-state exception, so handlers for that type also catch this one.
     */
    public AlarmPointInvalidPropertyException()
    {
    }

    public AlarmPointInvalidPropertyException(String msg)
    {
        super(msg);
    }

    public AlarmPointInvalidPropertyException(Throwable wrappedException)
    {
        super(wrappedException);
    }

    public AlarmPointInvalidPropertyException(String msg, Throwable wrappedException)
    {
        super(msg, wrappedException);
    }
}
