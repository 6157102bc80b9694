/*
 * Holds one user's seven boolean flags and a web session count, together with a role list and a
 * last-login date. It can be serialized by Java and, through Jackson, as JSON. The roles and
 * last-login date travel with the object but are left out of JSON and out of equals and hashCode.
 * Two states therefore compare equal when only their flags and session count match.
 */
package com.quabelor.reb.services.infocenter;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class InfoCenterUserState implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean groupCreated;
	private boolean scheduleCreated;
	private boolean userInvited;
	private boolean notificationSent;
	private boolean deviceAdded;
	private boolean mobileApp;
	private boolean conferenceBridgeStarted;
	private int webSessionCount;
	/**
	 * Jackson skips this field, so a state read back from JSON has null roles until setRoles is
	 * called.
	 */
	@JsonIgnore
	private List<String> roles;
	/**
	 * Also skipped by Jackson, so a state read from JSON has a null last-login date until
	 * setLastLogin is called.
	 */
	@JsonIgnore
	private Date lastLogin;

	public boolean isGroupCreated() {
		return groupCreated;
    }
	public void setGroupCreated(boolean groupCreated) {
		this.groupCreated = groupCreated;
	}
	public boolean isScheduleCreated() {
		return scheduleCreated;
	}
	public void setScheduleCreated(boolean scheduleCreated) {
		this.scheduleCreated = scheduleCreated;
	}
	public boolean isUserInvited() {
		return userInvited;
	}
	public void setUserInvited(boolean userInvited) {
		this.userInvited = userInvited;
	}
	public boolean isNotificationSent() {
		return notificationSent;
	}
	public void setNotificationSent(boolean notificationSent) {
		this.notificationSent = notificationSent;
	}
	public boolean isDeviceAdded() {
		return deviceAdded;
	}
	public void setDeviceAdded(boolean deviceAdded) {
		this.deviceAdded = deviceAdded;
	}
	public boolean isMobileApp() {
		return mobileApp;
	}
	public void setMobileApp(boolean mobileApp) {
		this.mobileApp = mobileApp;
	}
	public boolean isConferenceBridgeStarted() {
		return conferenceBridgeStarted;
	}
	public void setConferenceBridgeStarted(boolean conferenceBridgeStarted) {
		this.conferenceBridgeStarted = conferenceBridgeStarted;
	}
	public int getWebSessionCount() {
		return webSessionCount;
	}
	public void setWebSessionCount(int webSessionCount) {
		this.webSessionCount = webSessionCount;
	}
	public List<String> getRoles() {
		return roles;
	}
	
	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public Date getLastLogin() {
		return this.lastLogin;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}
	
	/**
	 * Hashes only the seven flags and the session count, matching the fields equals compares, so
	 * equal states always hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(groupCreated, scheduleCreated, userInvited, notificationSent, deviceAdded, mobileApp, conferenceBridgeStarted, webSessionCount);
	}
	
	/**
	 * Equal when every flag and the session count match. Null and other types fail the instanceof
	 * check and give false, while subclass instances pass it and are compared by the same fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof InfoCenterUserState) {
			InfoCenterUserState that = (InfoCenterUserState)obj;
			boolean isEquals = Objects.equals(this.groupCreated, that.groupCreated) 
					&& Objects.equals(this.scheduleCreated, that.scheduleCreated) 
					&& Objects.equals(this.userInvited, that.userInvited) 
					&& Objects.equals(this.notificationSent, that.notificationSent) 
					&& Objects.equals(this.deviceAdded, that.deviceAdded) 
					&& Objects.equals(this.mobileApp, that.mobileApp) 
					&& Objects.equals(this.conferenceBridgeStarted, that.conferenceBridgeStarted) 
					&& Objects.equals(this.webSessionCount, that.webSessionCount);
			return isEquals;
        } else {
        	return false;
        }
	}
}
