package com.mitebex.apex.exceptions;

/**
 * This exception should be thrown in applications where one type of object is stored in the database in an
 * uninitalized state and in cases where the developer has tried to use variables belonging to the object when they
 * aren't intended to be valid.
 */
public class AlarmPointUninitializedException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 3761406421614604343L;


    public AlarmPointUninitializedException() {
        super();
    }


    public AlarmPointUninitializedException(String msg) {
        super(msg);
    }


    public AlarmPointUninitializedException(Throwable wrappedException) {
        super(wrappedException);
    }


    public AlarmPointUninitializedException(String msg, Throwable wrappedException) {
        super(msg, wrappedException);
    }

}
