/*
 * Remote bus message created with one descriptor and message type as its first element.
 */
package com.mitebex.foundation.component.communication;

public class RemotePublishMessage extends RemoteMessageBusMessage {

	private static final long serialVersionUID = -5804648001601407485L;

	public RemotePublishMessage(MessageBusComponentDescriptor descriptor,
			Class<? extends MessageBusMessage> type) {
		super(descriptor, type);
	}

}
