/*
 * Declares a response record in which the response text and UUID can be set, while its time and
 * device type can only be read.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.devices.DeviceType;

import java.util.Date;
import java.util.UUID;

public interface NotificationResponse
{
	public abstract String getResponse();
	public abstract void setResponse(String response);
	public abstract Date getResponseTime();
	public abstract DeviceType getDeviceType();
	public abstract UUID getUuid();
	public abstract void setUuid(UUID uuid);
}
