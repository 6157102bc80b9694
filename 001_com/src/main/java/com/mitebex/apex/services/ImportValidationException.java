/*
 * An exception for import validation failures that hands a message code, the message text and, in
 * the second constructor, an underlying cause straight to its internationalized base class.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.exceptions.InternationalizedRuntimeException;

public class ImportValidationException extends InternationalizedRuntimeException {
    public ImportValidationException(String messageCode, String message) {
        super(messageCode, message);
    }

    public ImportValidationException(String messageCode, String message,
            Throwable cause) {
        super(messageCode, message, cause);
    }
}
