/*
 * Declares read-only accessors for an event: numeric and UUID identifiers, device PIN and type,
 * form, provider and engine names, a string property map, creation date, status, sender,
 * organization id, delivery windows and callback items.
 */
package com.mitebex.apex.model.b2c;

import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface B2CEvent {

	public long getId();

	public UUID getUUID();

	public String getDevicePIN();

	public String getFormName();

	public String getProviderName();

	public String getEngineName();

	public String getUserServiceProviderName();

	public Map<String, String> getProperties();

	public Date getCreateDate();

	public String getStatus();

	public String getSender();

	public int getOrgId();

	/**
	 * Set of days we are allowed to deliver this message
	 */
	public List<String> getDeliveryWindows();

	public short getDeviceType();
	
	public List<NotificationCallbackItem> getCallbackUrls();
}
