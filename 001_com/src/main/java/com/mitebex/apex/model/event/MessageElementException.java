package com.mitebex.apex.model.event;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

/**
 * This exception occurs when an event element type something that is unknown. This is a runtime exception.
 */
public class MessageElementException extends AlarmPointRuntimeException {

    private static final long serialVersionUID = 2900303679303382365L;

    /**
     * This creates a new exception with a name.
     *
     * @param name The name of the object/element that gave the exception.
     */
    public MessageElementException(final String name) {
        // The name is passed as the exception message, so it shows up wherever the message is
        // logged.
        super(name);
    }

}
