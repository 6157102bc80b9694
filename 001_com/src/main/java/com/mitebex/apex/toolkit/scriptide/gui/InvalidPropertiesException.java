package com.mitebex.apex.toolkit.scriptide.gui;

/**
 * An exception that signals invalid properties.
 */
public class InvalidPropertiesException extends Exception {

    private static final long serialVersionUID = 1533729862034353288L;

    /**
     * Constructs a new instance, using the given message.
     *
     * @param message The message for this exception.
     */
    public InvalidPropertiesException(String message) {
        super(message);
    }


}
