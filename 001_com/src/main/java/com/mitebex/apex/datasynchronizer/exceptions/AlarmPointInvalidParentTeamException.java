/*
 * Exception for an invalid parent team; it offers only a no-argument and a message constructor, so
 * no cause is attached through them.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointInvalidParentTeamException extends AlarmPointRuntimeException {

	private static final long serialVersionUID = -7216171198236919442L;
	
	public AlarmPointInvalidParentTeamException()	{
		super();
	}
	
	public AlarmPointInvalidParentTeamException(String msg)	{
		super(msg);
	}

}
