/*
 * Declares lookup, listing and save operations for device notification records, plus a duplicate
 * check that takes both a device notification and a source notification.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.Collection;

public interface DeviceNotificationDAO {

	DeviceNotification getNotification(long notificationId);

	/**
	 * Looks notifications up by the device entity itself, not by an id as getNotification does.
	 */
	Collection<DeviceNotification> getNotifications(Device device);

	void saveOrUpdateNotification(DeviceNotification notification);
	
	boolean isDuplicate(final DeviceNotification deviceNotification,
			final SourceNotification sourceNotification);
}
