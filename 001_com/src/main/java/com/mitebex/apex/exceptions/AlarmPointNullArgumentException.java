package com.mitebex.apex.exceptions;

/**
 * This is thrown when a variable is passed as <code>null</code> where a value
 * is required.
 */
public class AlarmPointNullArgumentException extends AlarmPointInvalidArgumentException {
    private static final long serialVersionUID = 5759801694594435352L;

    /**
     * Subtype of AlarmPointInvalidArgumentException, so handlers for invalid arguments also catch
     * null arguments.
     */
    public AlarmPointNullArgumentException() {
        super();
    }


    public AlarmPointNullArgumentException(String msg) {
        super(msg);
    }


    public AlarmPointNullArgumentException(Throwable wrappedException) {
        super(wrappedException);
    }


    public AlarmPointNullArgumentException(String msg, Throwable wrappedException) {
        super(msg, wrappedException);
    }

}
