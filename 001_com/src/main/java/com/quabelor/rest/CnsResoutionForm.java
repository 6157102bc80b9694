/*
 * Mutable form holding event and sender node ids plus a list of CnsResolutionContent entries,
 * which getNotificationForm converts into a CNSCreateNotificationForm.
 */
package com.quabelor.rest;

import java.util.ArrayList;
import java.util.List;

public class CnsResoutionForm {

	private Long eventId;

	private Long senderNodeId;

	private List<CnsResolutionContent> contents = new ArrayList<CnsResolutionContent>();

	public CnsResoutionForm() {
	}
	
	public CNSCreateNotificationForm getNotificationForm(){
		CNSCreateNotificationForm form = new CNSCreateNotificationForm();
		form.setEventId(this.eventId);
		form.setSenderNodeId(this.senderNodeId);
		// Converts entries in list order, so two resolution contents give a form with two
		// notification contents in the same order; a null contents list throws
		// NullPointerException here.
		for(CnsResolutionContent c : contents){
			form.getContents().add(c.getNotificationContent());
		}
		return form;
	}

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

	public List<CnsResolutionContent> getContents() {
		return contents;
	}

	public void setContents(List<CnsResolutionContent> contents) {
		this.contents = contents;
	}
}
