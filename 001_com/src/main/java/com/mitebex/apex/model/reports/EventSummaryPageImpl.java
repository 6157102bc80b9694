/*
 * Keeps one event summary in memory as plain mutable state. The constructor creates every
 * notification row list and recipient group empty, and the details list is created where it is
 * declared, so add methods and getters work on a new page without setup. Getters hand back the
 * stored collections themselves, so changes a caller makes through them show up on the page, while
 * setters swap in the caller's collection. The numbered detail accessors read positions 0 to 2 of
 * the details list and fall back to an empty string.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.foundation.type.Priority;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventSummaryPageImpl implements EventSummaryPage{

	/** Date string: time stamp of the page */
	private String timeStamp;

	/** String: incident id of event summary */
	private String incidentId;
	
	/** String: event id of the event that triggered summary */
	private String eventId;
	
	/** String: Event status of event */
	private String status;
	
	/** String: domain Name that triggered event */
	private String domainName;
	
	/** Priority: priority of event */
	private Priority priority;
	
	/** ArrayList<String>: list of "details" of the event */
	private ArrayList<String> details = new ArrayList<String>();
	
	/** NotificationDetailsReportRow List: list of "person" rows */
	private List<NotificationDetailsReportRow> personNotificationDetailsList;
	
	/** NotificationDetailsReportRow List: list of "device" rows */
	private List<NotificationDetailsReportRow> deviceNotificationDetailsList;
	
	/** NotificationDetailsReportRow List: list of "live" rows */ 
	private List<NotificationDetailsReportRow> notificationDetailsList;
	
	/** The Conference Bridge */
	private String conferenceBridge;
	

	/**
	 * Set<Recipient>: every recipient of the event; no method here ties it to the outcome groups
	 * below, so any consistency between them is kept by whoever fills the page.
	 */
	private Set<Recipient> recipients;
	
	/** Set<Recipient>: list of recipients that failed */
	private Set<Recipient> failed;

	/** Set<Recipient>: list of recipients not yet notified */
	private Set<Recipient> notYetNotified;
	
	/** Set<Recipient>: list of recipients not notified */
	private Set<Recipient> notNotified;

	/** List<Recipient>: list of recipients in one way success */
	private List<Recipient> successOneWay; 
	
	/** List<Recipient>: list of recipients in two way success */
	private List<Recipient> successTwoWay;
	
	/**
	 * Stays null until setHostedConference is called.
	 */
	private Conference hostedConference;
	
	
	/**
	 * Only collections are created; the ids, status, time stamp, priority, domain name, bridge and
	 * conference all start as null.
	 */
	public EventSummaryPageImpl(){
		personNotificationDetailsList = new ArrayList<>();
		deviceNotificationDetailsList = new ArrayList<>();
		notificationDetailsList = new ArrayList<>();
		recipients = new HashSet<Recipient>();
		failed = new HashSet<Recipient>();
		notYetNotified = new HashSet<Recipient>();
		notNotified = new HashSet<Recipient>();
		successOneWay = new ArrayList<Recipient>();
		successTwoWay = new ArrayList<Recipient>();
	}
	
	@Override
	public boolean addDetail(String detail) {
		return details.add(detail);
	}

	@Override
	public ArrayList<String> getDetails() {
		return details;
	}

	@Override
	public void setDetails(ArrayList<String> details) {
		this.details = details;
	}

	/**
	 * Returns the first detail, or "" when there are none; with details ["a", "b"], getDetail1
	 * gives "a", getDetail2 gives "b" and getDetail3 gives "".
	 */
	public String getDetail1(){
		if(details.size() > 0){
			return details.get(0);
		}
		else{
			return "";
		}
	}
	
	public String getDetail2(){
		if(details.size() > 1){
			return details.get(1);
		}
		else{
			return "";
		}
	}
	
	public String getDetail3(){
		if(details.size() > 2){
			return details.get(2);
		}
		else{
			return "";
		}
	}
	
	/**
	 * Uses the same size thresholds as getDetail1 to getDetail3, so a stored empty string still
	 * counts as present while a missing entry does not.
	 */
	public boolean hasDetail1(){
		return details.size() > 0;
	}
	
	public boolean hasDetail2(){
		return details.size() > 1;
	}
	
	public boolean hasDetail3(){
		return details.size() > 2;
	}

	@Override
	public void setHostedConference(Conference hostedConference) {
		this.hostedConference = hostedConference;
	}

	@Override
	public Conference getHostedConference() {
		return this.hostedConference;
	}

	@Override
	public String getEventId() {
		return this.eventId;
	}

	@Override
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public Set<Recipient> getFailed() {
		return this.failed;
	}

	@Override
	public String getIncidentId() {
		return this.incidentId;
	}

	@Override
	public void setIncidentId(String incidentId) {
		this.incidentId = incidentId;
	}

	@Override
	public List<NotificationDetailsReportRow> getNotificationDetailsList() {
		return this.notificationDetailsList;
	}

	@Override
	public void setNotificationDetailsList(List<NotificationDetailsReportRow> notificationDetailsList) {
		this.notificationDetailsList = notificationDetailsList;
	}

	@Override
	public String getStatus() {
		return this.status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getTimeStamp() {
		return this.timeStamp;
	}

	@Override
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public Priority getPriority() {
		return this.priority;
	}

	@Override
	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	/**
	 * Appends to the "live" list; after setNotificationDetailsList, rows go into the list the
	 * caller supplied, and an unmodifiable list there would make this throw
	 * UnsupportedOperationException.
	 */
	@Override
	public boolean addLiveNotifRow(NotificationDetailsReportRow row) {
		return notificationDetailsList.add(row);
	}

	@Override
	public boolean addPersonNotifRow(NotificationDetailsReportRow row) {
		return personNotificationDetailsList.add(row);
	}

	@Override
	public List<NotificationDetailsReportRow> getPersonNotificationDetailsList() {
		return this.personNotificationDetailsList;
	}

	@Override
	public void setPersonNotificationDetailsList(List<NotificationDetailsReportRow> personNotificationDetailsList) {
		this.personNotificationDetailsList = personNotificationDetailsList;
	}

	@Override
	public boolean addDeviceNotifRow(NotificationDetailsReportRow row) {
		return deviceNotificationDetailsList.add(row);
	}

	@Override
	public List<NotificationDetailsReportRow> getDeviceNotificationDetailsList() {
		return this.deviceNotificationDetailsList;
	}

	@Override
	public void setDeviceNotificationDetailsList(List<NotificationDetailsReportRow> deviceNotificationDetailsList) {
		this.deviceNotificationDetailsList = deviceNotificationDetailsList;
	}

	/**
	 * The sets are HashSets, so whether two Recipient objects count as duplicates depends on
	 * Recipient's equals and hashCode.
	 */
	@Override
	public Set<Recipient> getNotYetNotified() {
		return notYetNotified;
	}

	@Override
	public Set<Recipient> getRecipients() {
		return recipients;
	}

	/**
	 * ArrayLists, so both success groups keep insertion order and allow repeated recipients.
	 */
	@Override
	public List<Recipient> getSuccessOneWay() {
		return successOneWay;
	}

	@Override
	public List<Recipient> getSuccessTwoWay() {
		return successTwoWay;
	}

	@Override
	public Set<Recipient> getNotNotified() {
		return notNotified;
	}

	@Override
	public String getDomainName() {
		return this.domainName;
	}
	
	/**
	 * Declared only on this class, not on the interface.
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	@Override
	public String getConferenceBridge() {
		return conferenceBridge;
	}

	/**
	 * Like setDomainName, reachable only through the concrete type.
	 */
	public void setConferenceBridge(String conferenceBridge) {
		this.conferenceBridge = conferenceBridge;
	}
	
}
