/*
 * Mutable record of one recipient's response to an event. It holds the numeric event id, the event
 * creation time, the recipient, display text and type, the response and its contribution, receipt
 * and scheduling times, escalation flags and a latest marker. An entry can point to a parent entry
 * of the same type. Every field is a plain property with no validation or derived values. toString
 * prints all fields by reflection.
 */
package com.mitebex.apex.model;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RecipientResponseStat
{
	private Long id;
	/**
	 * Numeric event id, read and written through getEventId and setEventId.
	 */
	private Long event;
	private String eventId;
	private Date eventCreated;
	private RecipientImpl recipient;
	/**
	 * Another entry of this same type that this one points to.
	 */
	private RecipientResponseStat parent;
	private String displayName;
	private String recipientType;
	private String response;
	/**
	 * Set through setContribution, whose parameter is named responseSent.
	 */
	private Contribution contribution;
	private Date responseReceived;
	private boolean hasPeerEscalation;
	private boolean hasManagerEscalation;
	private Date firstScheduled;
	private boolean latest;
	private Date firstResponseReceived;
	private Date firstResponseScheduled;

	public Long getId() {
  	return id;
  }

	public void setId(Long id) {
  	this.id = id;
  }

	/**
	 * Returns the numeric event field, not the eventId string field.
	 */
	public Long getEventId() {
  	return event;
  }

	public void setEventId(Long event) {
  	this.event = event;
  }

	public Date getEventCreated() {
  	return eventCreated;
  }

	public void setEventCreated(Date eventCreated) {
  	this.eventCreated = eventCreated;
  }

	public RecipientImpl getRecipient() {
  	return recipient;
  }

	public void setRecipient(RecipientImpl recipient) {
  	this.recipient = recipient;
  }

	public String getDisplayName() {
  	return displayName;
  }

	public void setDisplayName(String displayName) {
  	this.displayName = displayName;
  }

	public String getRecipientType() {
  	return recipientType;
  }

	public void setRecipientType(String recipientType) {
  	this.recipientType = recipientType;
  }

	public RecipientResponseStat getParent() {
  	return parent;
  }

	public void setParent(RecipientResponseStat parent) {
  	this.parent = parent;
  }

	public String getResponse() {
  	return response;
  }

	public void setResponse(String response) {
  	this.response = response;
  }

	public Contribution getContribution() {
  	return contribution;
  }

	public void setContribution(Contribution responseSent) {
  	this.contribution = responseSent;
  }

	public Date getResponseReceived() {
  	return responseReceived;
  }

	public void setResponseReceived(Date responseReceived) {
  	this.responseReceived = responseReceived;
  }

	/**
	 * Escalation flags are stored as given, and nothing in this type derives them from other
	 * fields.
	 */
	public boolean isHasPeerEscalation() {
  	return hasPeerEscalation;
  }

	public void setHasPeerEscalation(boolean hasPeerEscalation) {
  	this.hasPeerEscalation = hasPeerEscalation;
  }

	public boolean isHasManagerEscalation() {
  	return hasManagerEscalation;
  }

	public void setHasManagerEscalation(boolean hasManagerEscalation) {
  	this.hasManagerEscalation = hasManagerEscalation;
  }

	public Date getFirstScheduled() {
  	return firstScheduled;
  }

	public void setFirstScheduled(Date firstScheduled) {
  	this.firstScheduled = firstScheduled;
  }

	public boolean isLatest() {
  	return latest;
  }

	public void setLatest(boolean latest) {
  	this.latest = latest;
  }

	/**
	 * @return the firstResponseReceived
	 */
	public Date getFirstResponseReceived() {
		return firstResponseReceived;
	}

	/**
	 * @param firstResponseReceived the firstResponseReceived to set
	 */
	public void setFirstResponseReceived(Date firstResponseReceived) {
		this.firstResponseReceived = firstResponseReceived;
	}

	/**
	 * @return the firstResponseScheduled
	 */
	public Date getFirstResponseScheduled() {
		return firstResponseScheduled;
	}

	/**
	 * @param firstResponseScheduled the firstResponseScheduled to set
	 */
	public void setFirstResponseScheduled(Date firstResponseScheduled) {
		this.firstResponseScheduled = firstResponseScheduled;
	}

	@Override
	public String toString()
	{
		// ToStringBuilder reflection output includes the recipient and parent fields through their
		// own toString, so a parent entry is printed with this same method.
		return ToStringBuilder.reflectionToString(this);
	}
}
