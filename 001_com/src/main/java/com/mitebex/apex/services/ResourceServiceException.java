/*
 * A checked exception carrying a message and its cause, both passed to Exception.
 */
package com.mitebex.apex.services;

public class ResourceServiceException extends Exception {

    private static final long serialVersionUID = 1257125856181214025L;

	public ResourceServiceException(String string, Throwable e) {
		super(string, e);
	}

}
