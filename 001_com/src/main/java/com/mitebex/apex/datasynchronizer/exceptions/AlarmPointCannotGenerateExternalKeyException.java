/*
 * Signals that an external key could not be generated. The four constructors mirror the parent's
 * forms (none, message, cause, and message with cause), each delegating unchanged to
 * AlarmPointRuntimeException.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointCannotGenerateExternalKeyException extends AlarmPointRuntimeException {
	
	private static final long serialVersionUID = 3689912890060453938L;
	
	public AlarmPointCannotGenerateExternalKeyException() {
		super();
	}
	
	public AlarmPointCannotGenerateExternalKeyException(String msg) {
		super(msg);
	}
	
	public AlarmPointCannotGenerateExternalKeyException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public AlarmPointCannotGenerateExternalKeyException(String msg, Throwable wrappedException){
		super(msg, wrappedException);
	}

}
