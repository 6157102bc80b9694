/*
 * Unchecked exception thrown when a configured upload root path is not a directory.
 */
package com.quabelor.userupload;

public class UserUploadRootNotDirectoryException extends RuntimeException {

	private static final long serialVersionUID = 7135026409240807951L;

	public UserUploadRootNotDirectoryException(String msg) {
		super(msg);
	}
	
}
