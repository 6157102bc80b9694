/*
 * Carries a posted bus message along with an element made from that message's poster and runtime
 * class.
 */
package com.mitebex.foundation.component.communication;

public class RemoteConsumedMessage extends RemoteMessageBusMessage {

	private static final long serialVersionUID = 0;
	private MessageBusMessage message;
	
	public RemoteConsumedMessage(MessageBusMessage message) {
		// The message must not be null, because it is dereferenced here before setMessage stores
		// it.
		super(message.getPoster(), message.getClass());
		setMessage(message);
	}

	public MessageBusMessage getMessage() {
		return message;
	}
	
	public void setMessage(MessageBusMessage message) {
		this.message = message;
	}
}
