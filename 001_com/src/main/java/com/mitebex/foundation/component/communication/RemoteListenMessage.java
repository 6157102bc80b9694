/*
 * Remote bus message whose single starting element pairs the given descriptor with the given
 * message type.
 */
package com.mitebex.foundation.component.communication;

public class RemoteListenMessage extends RemoteMessageBusMessage {

	private static final long serialVersionUID = -8338011475067747254L;

	public RemoteListenMessage(MessageBusComponentDescriptor descriptor,
			Class<? extends MessageBusMessage> type) {
		super(descriptor, type);
	}

}
