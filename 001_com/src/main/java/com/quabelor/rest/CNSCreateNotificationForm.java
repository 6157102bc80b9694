/*
 * Serializable form carrying an event id, a sender node id and a list of CnsNotificationContent
 * entries. CnsResoutionForm.getNotificationForm fills it by adding to the list returned from
 * getContents.
 */
package com.quabelor.rest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CNSCreateNotificationForm implements Serializable {

	private static final long serialVersionUID = -3507480165101565478L;

	private Long eventId;

	private Long senderNodeId;

	/**
	 * Starts as an empty ArrayList so addContents works at once; after setContents(null),
	 * addContents throws a NullPointerException.
	 */
	private List<CnsNotificationContent> contents = new ArrayList<CnsNotificationContent>();

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public Long getSenderNodeId() {
		return senderNodeId;
	}

	public void setSenderNodeId(Long senderNodeId) {
		this.senderNodeId = senderNodeId;
	}

	public List<CnsNotificationContent> getContents() {
		return contents;
	}

	public void setContents(List<CnsNotificationContent> contents) {
		this.contents = contents;
	}
	
	public void addContents(CnsNotificationContent content){
		contents.add(content);
	}
}
