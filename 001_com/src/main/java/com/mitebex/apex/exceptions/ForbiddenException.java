package com.mitebex.apex.exceptions;

/**
 * Exception thrown when either a user or a service does or requests something that results in the service returning a 
 * 403 HTTP error code.
 * 
 * 
 */
public class ForbiddenException extends RuntimeException {
    /**
     * Extends RuntimeException directly and sits outside the AlarmPoint hierarchy.
     */
    private static final long serialVersionUID = 1L;

    public ForbiddenException(String message) {
        super(message);
    }

}
