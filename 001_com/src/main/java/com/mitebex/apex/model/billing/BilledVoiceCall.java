/*
 * Holds one billed voice call as a plain mutable bean: call identity and billing code, duration,
 * start time, direction and disconnect type, the party's organization, name, target, phone number
 * and country, plus conference details. Every field is a reference type with no default, and no
 * setter checks its input, so any property may be null until it is set and callers must handle
 * that.
 */
package com.mitebex.apex.model.billing;

import java.util.Date;

public class BilledVoiceCall {

	private String callUid; 
	
	private String billingCode; 
	private Long callDuration; 
	private Date callStartTime;
	private String direction; 
	private String disconnectType;
	
	private String orgName;
	private String firstName;
	private String lastName;
	private String targetName;
	private String phoneNumber;
	private String country;

	
	private Long conferenceId;
	private Boolean externalConference;
	

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getTargetName() {
		return targetName;
	}
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public String getDisconnectType() {
		return disconnectType;
	}
	public void setDisconnectType(String disconnectType) {
		this.disconnectType = disconnectType;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public Long getCallDuration() {
		return callDuration;
	}
	public void setCallDuration(Long callDuration) {
		this.callDuration = callDuration;
	}
	/**
	 * Returns the stored Date object itself, so changing it through the returned reference changes
	 * this record too.
	 */
	public Date getCallStartTime() {
		return callStartTime;
	}
	public void setCallStartTime(Date callStartTime) {
		this.callStartTime = callStartTime;
	}
	public String getBillingCode() {
		return billingCode;
	}
	public void setBillingCode(String billingCode) {
		this.billingCode = billingCode;
	}
	
	/**
	 * The call id is exposed as the property uniqueCallId although the field is callUid, so
	 * bean-based mapping sees the name uniqueCallId, not callUid.
	 */
	public String getUniqueCallId() {
		return callUid;
	}
	
	public void setUniqueCallId(String callUid) {
		this.callUid = callUid;
	}
	
	public Long getConferenceId() {
		return conferenceId;
	}
	public void setConferenceId(Long conferenceId) {
		this.conferenceId = conferenceId;
	}
	/**
	 * Boxed Boolean, so it has three states: true, false, or null when never set.
	 */
	public Boolean getExternalConference() {
		return externalConference;
	}
	public void setExternalConference(Boolean externalConference) {
		this.externalConference = externalConference;
	}
	
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	
}
