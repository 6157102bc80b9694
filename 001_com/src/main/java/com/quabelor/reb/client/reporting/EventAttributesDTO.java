/*
 * Adds display and state attributes of one event to the id and UUID inherited from EventBaseDTO:
 * message panel and domain names, archive, attachment, conference, legacy and application-message
 * flags, subscription domains, system message type, status, replay references, and lookup flags.
 * Every member is a plain field accessor except isSystemEvent, which derives its answer from
 * systemMessageType. Boolean flags default to false and object fields to null until set.
 */
package com.quabelor.reb.client.reporting;

import com.mitebex.apex.model.SubscriptionDomainSummary;
import com.mitebex.apex.model.event.EventStatus;
import com.quabelor.reb.client.system.SystemMessageType;

import java.io.Serializable;
import java.util.List;

public class EventAttributesDTO extends EventBaseDTO implements Serializable {
	private static final long serialVersionUID = 3518388740451363102L;

	private String messagePanelName;
	private String eventDomainName;
	private boolean archivedEvent;
	private boolean hasAttachments;
	private boolean hasConference;
	private boolean legacyEvent;
	/**
	 * Stored and returned by reference and null until set, so callers must handle a missing list.
	 */
	private List<SubscriptionDomainSummary> subscriptionDomains;
	/**
	 * A non-null value is what makes isSystemEvent return true; there is no separate system-event
	 * flag.
	 */
	private SystemMessageType systemMessageType;
	private boolean applicationMessage;

	private EventStatus eventStatus;
	
	/**
	 * Both replay references are boxed Longs, so they default to null and can be cleared with
	 * null. Callers must null-check before unboxing them to long.
	 */
	private Long replayMessagePanelId;
	private Long replayEventId;

	/**
	 * Defaults to false, so a DTO whose setter never ran reports the event as not found. It is
	 * read through getEventWasFound rather than an is-style getter.
	 */
	private boolean eventWasFound;
	private boolean hasSuppressedEvents;
	
	
	
	public boolean isHasSuppressedEvents() {
        return hasSuppressedEvents;
    }

	public void setHasSuppressedEvents(boolean hasSuppressedEvents){
	    this.hasSuppressedEvents=hasSuppressedEvents;
	}
	
	public void setMessagePanelName(String messagePanelName) {
		this.messagePanelName = messagePanelName;
	}

	public String getMessagePanelName() {
		return messagePanelName;
	}

	public void setEventDomainName(String eventDomainName) {
		this.eventDomainName = eventDomainName;
	}

	public String getEventDomainName() {
		return eventDomainName;
	}

	public void setArchivedEvent(boolean archivedEvent) {
		this.archivedEvent = archivedEvent;
	}

	public boolean isArchivedEvent() {
		return archivedEvent;
	}

	public void setHasAttachments(boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}

	public boolean isHasAttachments() {
		return hasAttachments;
	}

	public void setHasConference(boolean hasConference) {
		this.hasConference = hasConference;
	}

	public boolean isHasConference() {
		return hasConference;
	}

	public void setLegacyEvent(boolean legacyEvent) {
		this.legacyEvent = legacyEvent;
	}

	public boolean isLegacyEvent() {
		return legacyEvent;
	}
	
	public void setSubscriptionDomains(List<SubscriptionDomainSummary> subscriptionDomains) {
		this.subscriptionDomains = subscriptionDomains;
	}

	public List<SubscriptionDomainSummary> getSubscriptionDomains() {
		return subscriptionDomains;
	}

	public void setSystemMessageType(SystemMessageType systemMessageType) {
		this.systemMessageType = systemMessageType;
	}

	public SystemMessageType getSystemMessageType() {
		return systemMessageType;
	}

	/**
	 * Computed on each call rather than stored: true exactly when a system message type is set.
	 * For example, it turns false again after setSystemMessageType(null).
	 */
	public boolean isSystemEvent() {
		return systemMessageType != null ? true : false;
	}

	public void setApplicationMessage(boolean applicationMessage) {
		this.applicationMessage = applicationMessage;
	}

	public boolean isApplicationMessage() {
		return applicationMessage;
	}

	public EventStatus getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(EventStatus eventStatus) {
		this.eventStatus = eventStatus;
	}

	public void setReplayMessagePanelId(Long replayMessagePanelId) {
		this.replayMessagePanelId = replayMessagePanelId;
	}

	public Long getReplayMessagePanelId() {
		return replayMessagePanelId;
	}

	public void setReplayEventId(Long replayEventId) {
		this.replayEventId = replayEventId;
	}

	public Long getReplayEventId() {
		return replayEventId;
	}
	
	public void setEventWasFound(boolean eventWasFound) {
		this.eventWasFound = eventWasFound;
	}
	
	public boolean getEventWasFound() {
		return eventWasFound;
	}
}
