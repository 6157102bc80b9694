/*
 * Wraps a bus message with a non-negative repost delay, and records that message's poster and
 * runtime class as the first element.
 */
package com.mitebex.foundation.component.communication;

public class RemoteFailureMessage extends RemoteMessageBusMessage {

	// constants
	private static final long serialVersionUID = 0;
	
	// attributes
	private MessageBusMessage message;
	/**
	 * Zero is allowed; this class sets no unit.
	 */
	private long repostDelay;

	public RemoteFailureMessage(MessageBusMessage message, long repostDelay) {
		super(message.getPoster(), message.getClass());
		
		// These checks run only when assertions are enabled, and a null message has already failed
		// at getPoster above.
		assert message != null;
		assert repostDelay >= 0;
		
		this.message = message;
		this.repostDelay = repostDelay;
	}

	public MessageBusMessage getMessage() {
		assert message != null;
		return message;
	}

	public long getRepostDelay() {
		assert repostDelay >= 0;
		return repostDelay;
	}
}
