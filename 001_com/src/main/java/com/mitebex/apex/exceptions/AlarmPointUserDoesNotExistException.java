/*
 * Runtime exception built from a message only, passed to AlarmPointRuntimeException.
 */
package com.mitebex.apex.exceptions;

/**
 * 'UserDoesNotExist' exception
 * 
 */

public class AlarmPointUserDoesNotExistException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = -1916330423604030238L;


    public AlarmPointUserDoesNotExistException(String msg) {
        super(msg);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        // Returns the parent's raw message rather than the result of the parent's getMessage.
        return super.getRawMessage();
    }

}
