package com.mitebex.apex.exceptions;

/**
 * Thrown when a database query returns too many results.
 * 
 * 
 */
public class AlarmPointTooManyResultsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointTooManyResultsException(String message) {
        super(message);
    }
}
