/*
 * Unchecked exception for a message that could not be delivered; each constructor passes its
 * message and cause straight to FoundationRuntimeException.
 */
package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.exceptions.FoundationRuntimeException;

public class MessageDeliveryFailureException extends FoundationRuntimeException {

	private static final long serialVersionUID = 4549660469015522263L;

	/**
	 * The no-argument form leaves both the message and the cause to the superclass defaults.
	 */
	public MessageDeliveryFailureException() {
	}

	public MessageDeliveryFailureException(String msg) {
		super(msg);
	}

	public MessageDeliveryFailureException(Throwable wrappedException) {
		super(wrappedException);
	}

	public MessageDeliveryFailureException(String msg,
			Throwable wrappedException) {
		super(msg, wrappedException);
	}

}
