/*
 * Read-only contract for an alert that sits in a parent-child tree and points back at its
 * originating event. Along with its identity, it reports delivery status with the time that status
 * last changed, and flags which kind of recipient it addresses.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.component.notification.resolution.engine.Identity;
import com.mitebex.apex.model.event.Event;

import java.util.Collection;
import java.util.Date;

public interface Alert extends Identity{
	public long getParentId();
	public Date getCreationDate();
	public long getEventId();
	public Event getEvent();
	public DeliveryStatus getDeliveryStatus();
	public Date getDeliveryStatusChangedDate();
	public String getCompanyName();
	public boolean isGroupNotification();
	public boolean isPersonNotification();
	public boolean isTeamNotification();
	public boolean isDeviceNotification();
	public Collection<Alert> getChildAlerts();
	public Collection<Alert> getChildAlertsWithSubscriptions();
}
