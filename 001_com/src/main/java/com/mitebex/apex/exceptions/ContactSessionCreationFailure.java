package com.mitebex.apex.exceptions;

/**
 * This exception should be thrown when there's a problem creating a contact session.
 * 
 * 
 */

public class ContactSessionCreationFailure extends AlarmPointRuntimeException {
    /**
     * Extends AlarmPointRuntimeException, so callers do not have to declare it.
     */
    private static final long serialVersionUID = 4678785812826327789L;

    public ContactSessionCreationFailure() {
        super();
    }


    public ContactSessionCreationFailure(String msg) {
        super(msg);
    }


    public ContactSessionCreationFailure(Throwable wrappedException) {
        super(wrappedException);
    }


    public ContactSessionCreationFailure(String msg, Throwable wrappedException) {
        super(msg, wrappedException);
    }

}
