package com.mitebex.apex.exceptions;

/**
 * This exception is thrown <em>only</em> if your client-level code has insufficient privilege.
 * 
 * 
 */

public class NoPermissionException extends AlarmPointRuntimeException
{
	/**
	 * Has only the implicit no-argument constructor, so no message or cause can be given.
	 */
	private static final long serialVersionUID = 1586675812582194652L;
}
