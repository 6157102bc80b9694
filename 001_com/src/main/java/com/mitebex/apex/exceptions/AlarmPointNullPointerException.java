package com.mitebex.apex.exceptions;

/**
 * This runtime exception should be used in place of the RT <code>java.lang.NullPointerException</code>. 
 * There should never really be a reason to explicitly throw this class, but a problem was found internally where 
 * some variable was required to be initialized but was not. Use this class to pin this down.
 * 
 */

public class AlarmPointNullPointerException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 3688785860526945328L;


    /**
     * Extends AlarmPointRuntimeException and not java.lang.NullPointerException, so catch blocks
     * for the platform NPE will not see it.
     */
    public AlarmPointNullPointerException() {
        super();
    }


    public AlarmPointNullPointerException(String msg) {
        super(msg);
    }


    public AlarmPointNullPointerException(Throwable wrappedException) {
        super(wrappedException);
    }


    public AlarmPointNullPointerException(String msg, Throwable wrappedException) {
        super(msg, wrappedException);
    }

}
