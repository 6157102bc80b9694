/*
 * Plain mutable holder for an item identifier, a domain string and a ResourceSetType, each read
 * and written through its own getter and setter.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.model.resource.ResourceSetType;

public class SynchResourceMessageItem {
	private String itemIdentifier;
	private String domain;
	/**
	 * No validation is done, so each field stays null until its setter is called.
	 */
	private ResourceSetType setType;
	
	public String getItemIdentifier() {
		return itemIdentifier;
	}
	
	public void setItemIdentifier(String itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public ResourceSetType getSetType() {
		return setType;
	}
	
	public void setSetType(ResourceSetType setType) {
		this.setType = setType;
	} 
	
}
