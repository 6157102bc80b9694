package com.quabelor.reb.exceptions;

/**
 * Very basic exception for errors while building a vxml document.
 *
 */
public class VXMLException extends RuntimeException {

    /**
     * Unchecked, so callers building the document need not declare it.
     */
    private static final long serialVersionUID = -2456516993124225801L;

    /**
     * The default message constructor that takes in a message that will describe
     * the nature of the exception
     *
     * @param message the description of the exception
     */
    public VXMLException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so its stack trace stays attached.
     */
    public VXMLException(String msg, Throwable e) {
        super(msg, e);
    }

}
