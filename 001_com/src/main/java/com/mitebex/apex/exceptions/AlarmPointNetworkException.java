/*
 * Signals a network failure as an AlarmPointRuntimeException. Its four constructors pass message
 * and cause straight to the parent, and getMessage only delegates upward, so its messages read
 * exactly like the parent's.
 */
package com.mitebex.apex.exceptions;

/**
 * AlarmPoint's network exception.
 *
 */

public class AlarmPointNetworkException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 218939066697882756L;

    public AlarmPointNetworkException() {
        super();
    }

    public AlarmPointNetworkException(String message) {
        super(message);
    }

    public AlarmPointNetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlarmPointNetworkException(Throwable cause) {
        super(cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return super.getMessage();
    }

}
