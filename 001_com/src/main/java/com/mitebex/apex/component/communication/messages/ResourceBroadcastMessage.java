package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.model.resource.ResourceSetType;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;

/**
 * ResourceBroadcast message carries the identifier, domain and set type of a resource item.
 */
public class ResourceBroadcastMessage extends MessageBusMessageImpl {
	private String domain;
	private String itemIdentifier;
	private ResourceSetType setType;

	public String getItemIdentifer() {
		return itemIdentifier;
	}

	public void setItemIdentifer(String itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}

	public ResourceSetType getSetType() {
		return setType;
	}
	
	public void setSetType(ResourceSetType setType) {
		this.setType = setType;
	}

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @param domain
	 * 
	 * the domain to set
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	
}
