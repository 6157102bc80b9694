/*
 * Exception named for invalid yyyyMMdd input; its three constructors take a message, a cause, or
 * both, and forward them unchanged to AlarmPointRuntimeException.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointInvalidyyyyMMddException extends AlarmPointRuntimeException {
	private static final long serialVersionUID = 3248940952117561493L;

	public AlarmPointInvalidyyyyMMddException(String msg){
		super(msg);
	}
	
	public AlarmPointInvalidyyyyMMddException(Throwable throwable){
		super(throwable);
	}
	
	public AlarmPointInvalidyyyyMMddException(String msg, Throwable throwable){
		super(msg, throwable);
	}
}
