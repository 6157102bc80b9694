/*
 * Carries the details of one phone call for the audit trail: device, person, call id, node,
 * conference, number, notification, country, provider and event ids. It adds only plain nullable
 * fields to AlarmPointAuditEvent and narrows setApAuditEventType to call-related types, checked by
 * assert. The static createPhoneAuditEvent builds a filled instance in one step. Its short
 * overload forwards to the long one and leaves the notification, conference, external-conference,
 * country and event fields null.
 */
package com.mitebex.apex.audit;

import java.io.Serializable;

/**
 * Keep a running audit of all the phone calls made.
 * 
 */
public class PhoneCallAuditEvent extends AlarmPointAuditEvent implements Serializable {
	/**
	 * Fixed stream version so serialized instances stay readable while the field layout stays
	 * compatible; change it only when that layout breaks compatibility.
	 */
	private static final long serialVersionUID = 8388672178651871961L;

	/**
	 * Implicitly calls the superclass no-arg constructor and leaves the org id and every call
	 * field null.
	 */
	public PhoneCallAuditEvent() {
	}

	/**
	 * Passes the org id up; the call fields stay null until their setters run.
	 */
	public PhoneCallAuditEvent(Long orgId) {
		super(orgId);
	}

	private Long deviceId;

	private Long personId;

	private String uniqueCallId;

	private Long nodeId;

	private Long conferenceId;

	private String phoneNumber;

	private Long ntfnId;	
	
	private String country;
	
	private Boolean externalConference;
	
	private Long protocolProviderId;
	
	private Long eventId;	

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public Long getPersonId() {
		return personId;
	}

	public void setPersonId(Long personId) {
		this.personId = personId;
	}

	public String getUniqueCallId() {
		return uniqueCallId;
	}

	public void setUniqueCallId(String uniqueCallId) {
		this.uniqueCallId = uniqueCallId;
	}

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Long getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(Long conferenceId) {
		this.conferenceId = conferenceId;
	}

	public void setApAuditEventType(AlarmPointAuditEventType apAuditEventType) {
		assert (apAuditEventType != null);

		// The allowed set holds the call-related types plus UNDEFINED and CALL_OUT_SUBMITTED.
		// These checks run only with assertions enabled (-ea); without them any type, null
		// included, reaches the superclass.
		assert ((apAuditEventType == AlarmPointAuditEventType.CALL_IN_INITIATED)
				|| (apAuditEventType == AlarmPointAuditEventType.CALL_OUT_INITIATED)
				|| (apAuditEventType == AlarmPointAuditEventType.NORMAL_HANG_UP)
				|| (apAuditEventType == AlarmPointAuditEventType.CALL_DROPPED)
				|| (apAuditEventType == AlarmPointAuditEventType.PHONE_AUTHENTICATION)
				|| (apAuditEventType == AlarmPointAuditEventType.HUMAN_DETECTED)
				|| (apAuditEventType == AlarmPointAuditEventType.CALL_OUT_FAILED)
				|| (apAuditEventType == AlarmPointAuditEventType.UNDEFINED) 
				|| (apAuditEventType == AlarmPointAuditEventType.CALL_OUT_SUBMITTED));

		super.setApAuditEventType(apAuditEventType);
	}

	public Long getNtfnId() {
		return ntfnId;
	}

	public void setNtfnId(Long ntfnId) {
		this.ntfnId = ntfnId;
	}

	/**
	 * Returns the wrapper as stored, so it is null when never set; unboxing it in a boolean test
	 * would then throw NullPointerException.
	 */
	public Boolean isExternalConference() {
		return externalConference;
	}

	public void setExternalConference(Boolean externalConference) {
		this.externalConference = externalConference;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String Country) {
		this.country = Country;
	}	
	
	public Long getProtocolProviderId() {
		return protocolProviderId;
	}

	public void setProtocolProviderId(Long protocolProviderId) {
		this.protocolProviderId = protocolProviderId;
	}	
	
	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public static PhoneCallAuditEvent createPhoneAuditEvent(String callUid, String phoneNumber, Long personId, Long nodeId,
			AlarmPointAuditEventType type, String message, Long orgId, Long protocolProviderId) {
		// Forwards with ntfnId, conferenceId, externalConference, country and eventId all null.
		return createPhoneAuditEvent(callUid, phoneNumber, personId, null, nodeId, type, message, null, null, null, orgId, protocolProviderId, null);
	}	

	public static PhoneCallAuditEvent createPhoneAuditEvent(String callUid, String phoneNumber, Long personId, Long ntfnId, Long nodeId,
			AlarmPointAuditEventType type, String message, Long conferenceId, Boolean externalConference, String country, Long orgId, Long protocolProviderId, 
			Long eventId) {

		PhoneCallAuditEvent phoneEvent = new PhoneCallAuditEvent(orgId);
		// The type is set first, so with assertions on a disallowed type throws AssertionError
		// before any other field is filled and nothing is returned.
		phoneEvent.setApAuditEventType(type);
		phoneEvent.setAuditMessage(message);
		phoneEvent.setUniqueCallId(callUid);
		phoneEvent.setNodeId(nodeId);
		phoneEvent.setPhoneNumber(phoneNumber);
		phoneEvent.setPersonId(personId);
		phoneEvent.setNtfnId(ntfnId);
		phoneEvent.setConferenceId(conferenceId);
		phoneEvent.setExternalConference(externalConference);
		phoneEvent.setCountry(country);
		phoneEvent.setProtocolProviderId(protocolProviderId);
		phoneEvent.setEventId(eventId);

		return phoneEvent;
	}

}
