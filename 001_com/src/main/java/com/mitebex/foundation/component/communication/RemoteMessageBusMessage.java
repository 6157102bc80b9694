/*
 * Base for messages that carry a list of descriptor and message-type pairs to a remote bus. The
 * constructor seeds the list with one pair, and addElement appends further pairs. getType and
 * getDescriptor read only the first pair. Reads go through getElements, which creates the list on
 * first access.
 */
package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.exceptions.FoundationIncompleteInitializationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public abstract class RemoteMessageBusMessage extends FoundationObject implements Serializable {

	/**
	 * Null until first read, and setElements can later set it to null or to an empty list.
	 */
	private List<RemoteBatchMessageBusMessageElement> elements;
	
	public RemoteMessageBusMessage(MessageBusComponentDescriptor descriptor, Class<? extends MessageBusMessage> type) {
		addElement(descriptor, type);
	}
	
	public void addElement(MessageBusComponentDescriptor descriptor, Class<? extends MessageBusMessage> type) {
		RemoteBatchMessageBusMessageElement element = new RemoteBatchMessageBusMessageElement(descriptor, type);
		getElements().add(element);
	}
	
	public Class<? extends MessageBusMessage> getType() {
		// The constructor always adds one element, so the list is empty only after setElements
		// passed an empty list or null; in that case an incomplete-initialization exception is
		// thrown.
		if(getElements().size() > 0)
			return getElements().get(0).getType();
		else
			throw new FoundationIncompleteInitializationException(logString(LogMessages.CLASS_NOT_INITAL));
	}

	public MessageBusComponentDescriptor getDescriptor() {
		if(getElements().size() > 0)
			return getElements().get(0).getDescriptor();
		else
			throw new FoundationIncompleteInitializationException(logString(LogMessages.CLASS_NOT_INITAL));
	}
	
	public List<RemoteBatchMessageBusMessageElement> getElements() {
		// Lazy creation also brings back an empty list after setElements(null).
		if(elements == null)
			elements = new ArrayList<RemoteBatchMessageBusMessageElement>();
		return elements;
	}

	public void setElements(List<RemoteBatchMessageBusMessageElement> elements) {
		this.elements = elements;
	}
	
	/**
	 * Equates cover the whole element list, not just the first pair.
	 */
	public List<Object> registerMyEquates() {
		return createEquatesList(getElements());
	}
}
