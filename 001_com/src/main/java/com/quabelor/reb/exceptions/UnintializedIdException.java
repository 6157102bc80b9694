package com.quabelor.reb.exceptions;

import com.mitebex.apex.exceptions.InternationalizedRuntimeException;
import com.quabelor.reb.client.properties.PropertyMessages;

/**
 * A class that can be used to create runtime exceptions for the
 * {@link com.quabelor.reb.helper.AbstractModelWithId}
 */
public class UnintializedIdException extends InternationalizedRuntimeException {

    private static final long serialVersionUID = -2456516993124229948L;

    /**
     * Resolved once at class load from the message enum; every instance carries the same key and
     * technical text.
     */
    private static final String MESSAGE_KEY = PropertyMessages.OBJECT_CREATION_ERROR.toString();

    private static final String TECHNICAL_MESSAGE = "Cannot compare on an object that does not have an id set";

    /**
     * Raised by AbstractModelWithId when equals or hashCode runs before an id has been assigned.
     */
    public UnintializedIdException() {
        super(MESSAGE_KEY, TECHNICAL_MESSAGE);
    }

}
