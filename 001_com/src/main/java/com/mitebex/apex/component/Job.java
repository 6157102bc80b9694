/*
 * Declares read access to a stored job: its JobType, how many notifications it holds, and the
 * notifications themselves, with older variants that take a NotificationService or return raw ids.
 */
package com.mitebex.apex.component;

import com.mitebex.apex.model.notifications.live.DispatchLiveNotification;
import com.mitebex.apex.services.node.NotificationService;

import java.util.List;

/**
 * This interface contains methods for accessing a stored Job.
 */
public interface Job {
	JobType getType();

	int getNumNotifications();

	@Deprecated
	List<Long> getNotificationIds();

	@Deprecated
	List<DispatchLiveNotification> getNotifications(NotificationService nodeNotificationService);

	List<DispatchLiveNotification> getNotifications();

	@Deprecated
	List<DispatchLiveNotification> getNotificationsForReadOnly(NotificationService nodeNotificationService);
}
