/*
 * Exception named for invalid HHmm input; its three constructors take a message, a cause, or both,
 * and forward them unchanged to AlarmPointRuntimeException.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointInvalidHHmmException extends AlarmPointRuntimeException {
	private static final long serialVersionUID = 1905279386131278443L;

	public AlarmPointInvalidHHmmException(String msg){
		super(msg);
	}
	
	public AlarmPointInvalidHHmmException(Throwable wrappedException){
		super(wrappedException);
	}
	
	public AlarmPointInvalidHHmmException(String msg, Throwable throwable)	{
		super(msg, throwable);
	}

}
