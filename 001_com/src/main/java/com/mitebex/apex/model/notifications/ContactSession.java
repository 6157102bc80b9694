/*
 * Mutable record of one contact session: a person, a phone number, a contact script, a status,
 * timestamps, and owning node, provider and organization ids. Times are kept as epoch milliseconds
 * and handed out as new Date objects, so changing a returned Date leaves the session untouched. A
 * session counts as populated once a nonzero id is set, and as expired after more than an hour
 * without activity. A non-null call uid marks it connected. sessionConnected creates a uid only
 * when one is missing, while resetConnectionUid always replaces it and clears the disconnected
 * mark.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.devices.PhoneNumber;

import java.util.Date;
import java.util.UUID;

public class ContactSession {

	public static enum Status {READY, PROCESS};
	
	/**
	 * One hour (in milliseconds)
	 */
	private static final long EXPIRATION_TIME = 1000 * 60 * 60;
	
	/**
	 * Zero means not yet assigned, which is what isPopulated checks.
	 */
	private long id = 0;
	private long personId;
	private PhoneNumber phoneNumber;
	private String contactScript;
	private long scriptPackageVersionId;
	private String targetName;
	private String deviceTargetName;
	/**
	 * An unset time reads back as a Date at the epoch rather than null.
	 */
	private long createTime;
	private long lastActiveTime;
	private Status status;
	private long nodeId;
	private long providerId;
	private long orgId;
	private SessionType sessionType;
	private String callUid;
	private transient boolean markedDisconnected;
	
	/**
	 * Determines if this session is expired or not. Currently expiration is
	 * fixed to be one hour.
	 */
	public boolean isExpired() {
		// Expired means strictly more than 3600000 ms since last activity. If last activity was
		// never set, it reads as the epoch, so the session counts as expired.
		Date now = new Date();
		return (now.getTime() - this.getLastActiveTime().getTime()) > EXPIRATION_TIME; 
	}
	
	public boolean isPopulated() {
		return this.getId() != 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getCreateTime() {
		return new Date(createTime);
	}

	/**
	 * A null Date throws NullPointerException.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime.getTime();
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
	
	/**
	 * Throws NullPointerException while status is unset.
	 */
	public String getStatusString() {
		return status.toString();
	}
	
	/**
	 * Only READY, in any letter case, maps to READY; every other string becomes PROCESS, and null
	 * throws NullPointerException.
	 */
	public void setStatusString(String status) {
		if (status.equalsIgnoreCase(Status.READY.toString())) {
			this.status = Status.READY;
		}
		else {
			this.status = Status.PROCESS;
		}
	}

	public String getContactScript() {
		return contactScript;
	}

	public void setContactScript(String contactScript) {
		this.contactScript = contactScript;
	}

	public PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(PhoneNumber phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long getScriptPackageVersionId() {
		return scriptPackageVersionId;
	}

	public void setScriptPackageVersionId(long scriptPackageVersionId) {
		this.scriptPackageVersionId = scriptPackageVersionId;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	public String getDeviceTargetName() {
		return deviceTargetName;
	}

	public void setDeviceTargetName(String deviceTargetName) {
		this.deviceTargetName = deviceTargetName;
	}

	public Date getLastActiveTime() {
		return new Date(lastActiveTime);
	}

	public void setLastActiveTime(Date lastActiveTime) {
		this.lastActiveTime = lastActiveTime.getTime();
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public long getProviderId() {
		return providerId;
	}

	public void setProviderId(long providerId) {
		this.providerId = providerId;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public SessionType getSessionType() {
		return sessionType;
	}

	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}
	
	public String getCallUid() {
		return callUid;
	}

	public void setCallUid(String callUid) {
		this.callUid = callUid;
	}

	/**
	 * Assigns a new connection uid if the session is not connected yet.
	 */	
	public void sessionConnected() {		
		
		if(!this.isSessionConnected()) {
			this.resetConnectionUid();
		}
	}
	
	public boolean isSessionConnected() {
		return callUid != null;
	}
	
	public boolean isMarkedDisconnected() {
		return markedDisconnected;
	}

	public void setMarkedDisconnected(boolean markedDisconnected) {
		this.markedDisconnected = markedDisconnected;
	}


	/**
	 * Issues a new random UUID even for an already connected session and clears the disconnected
	 * mark, so the new connection starts unmarked.
	 */
	public void resetConnectionUid() {
		callUid = UUID.randomUUID().toString();
		setMarkedDisconnected(false);
	}
}
