/*
 * Holds one descriptor and message-type pair, the unit that RemoteMessageBusMessage keeps in its
 * element list.
 */
package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;

import java.util.List;

@SuppressWarnings("serial")
public class RemoteBatchMessageBusMessageElement extends FoundationObject {

	private MessageBusComponentDescriptor descriptor;
	private Class<? extends MessageBusMessage> type;
	
	public RemoteBatchMessageBusMessageElement(
			MessageBusComponentDescriptor descriptor,
			Class<? extends MessageBusMessage> type) {
		this.descriptor = descriptor;
		this.type = type;
	}

	public MessageBusComponentDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(MessageBusComponentDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public Class<? extends MessageBusMessage> getType() {
		return type;
	}

	public void setType(Class<? extends MessageBusMessage> type) {
		this.type = type;
	}

	/**
	 * Both fields feed the inherited equates list, descriptor first and then type; neither the
	 * constructor nor the setters check them for null.
	 */
	@Override
	public List<Object> registerMyEquates() {
		return createEquatesList(getDescriptor(), getType());
	}
	


}
