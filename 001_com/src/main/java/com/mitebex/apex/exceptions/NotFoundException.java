package com.mitebex.apex.exceptions;

/**
 * This exception should be used in the context of our REST services, whereby a REST application asks for a resource
 * that cannot be found for <b>any</b> reason <b>other than</b> a missing RESTful-addressed call.
 * 
 * 
 */
public class NotFoundException extends RuntimeException {
    /**
     * Extends RuntimeException directly and is separate from AlarmPointNotFoundException.
     */
    private static final long serialVersionUID = -3227563185124210196L;

    public NotFoundException(String message) {
        super(message);
    }
}
