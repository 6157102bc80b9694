/*
 * Unchecked exception, with message and cause, raised when creating a customer ID directory fails.
 */
package com.quabelor.userupload;

public class CustomerIdDirectoryException extends RuntimeException {

    private static final long serialVersionUID = 2807751524777670955L;

    public CustomerIdDirectoryException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
