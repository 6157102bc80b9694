package com.mitebex.apex.exceptions;

/**
 * 
 * <p>The database being used by the system is not supported.</p>
 */
public class AlarmPointUnsupportedDatabaseException extends AlarmPointRuntimeException {
    /**
     * Every constructor forwards unchanged to AlarmPointRuntimeException.
     */
    private static final long serialVersionUID = -1822854503994395185L;

    public AlarmPointUnsupportedDatabaseException() {
        super();
    }

    /**
     * Creates a new <code>AlarmPointUnsupportedDatabaseException</code> with a given detail message. 
     * 
     * @param message
     *            the detail message.
     */
    public AlarmPointUnsupportedDatabaseException(String message) {
        super(message);
    }

    /**
     * Creates a new <code>AlarmPointUnsupportedDatabaseException</code> with a given detail message and cause.
     * 
     * @param message
     *            the detail message.
     * @param cause
     *            the cause, maybe <code>null</code>.
     */
    public AlarmPointUnsupportedDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new <code>AlarmPointUnsupportedDatabaseException</code> with a cause. 
     * 
     * @param cause
     *            the cause, maybe <code>null</code>.
     */
    public AlarmPointUnsupportedDatabaseException(Throwable cause) {
        super(cause);
    }
}
