/*
 * Remote bus message built from one descriptor and message type, which the superclass stores as
 * its first element.
 */
package com.mitebex.foundation.component.communication;

public class RemoteConsumeMessage extends RemoteMessageBusMessage {

	private static final long serialVersionUID = -600546515037112181L;

	public RemoteConsumeMessage(MessageBusComponentDescriptor descriptor,
			Class<? extends MessageBusMessage> type) {
		super(descriptor, type);
	}
}
