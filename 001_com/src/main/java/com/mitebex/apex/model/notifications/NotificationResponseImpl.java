/*
 * Holds one response to a notification as a serializable value object implementing
 * NotificationResponse. The response text and id can be changed later. The response time, device
 * type and contribution are set only through the four-argument constructor, and stay null after
 * the no-argument one.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.devices.DeviceType;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A response a recipient gave to a notification: the response, when it came, from which kind of device, and how it
 * counts towards the event's result.
 */
public class NotificationResponseImpl implements NotificationResponse, Serializable {

	private static final long serialVersionUID = 8150428163905375276L;

	private long id;
	private String response;
	private Date responseTime;
	private DeviceType deviceType;
	private Contribution contribution;
	/**
	 * Each new instance draws a fresh random UUID when it is created, whichever constructor is
	 * used; setUuid replaces it.
	 */
	private UUID uuid = UUID.randomUUID();

	public NotificationResponseImpl() {
	}

	public NotificationResponseImpl(String response, Date responseTime, DeviceType deviceType, Contribution contribution) {
		this.response = response;
		this.responseTime = responseTime;
		this.deviceType = deviceType;
		this.contribution = contribution;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Date getResponseTime() {
		return responseTime;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public Contribution getContribution() {
		return contribution;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
}
