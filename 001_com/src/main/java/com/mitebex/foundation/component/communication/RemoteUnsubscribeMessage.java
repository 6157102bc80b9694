/*
 * Remote bus message whose first element is the given descriptor and message type.
 */
package com.mitebex.foundation.component.communication;

public class RemoteUnsubscribeMessage extends RemoteMessageBusMessage {

	private static final long serialVersionUID = 2607721066907115470L;

	public RemoteUnsubscribeMessage(MessageBusComponentDescriptor descriptor,
			Class<? extends MessageBusMessage> type) {
		super(descriptor, type);
	}
}
