/*
 * A Job of type Notification that records each live notification by its id and transient content.
 */
package com.mitebex.apex.component;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.model.notifications.live.LiveNotification;

import java.util.Map;

public class NotificationJob extends AbstractJob {

	public NotificationJob() {
		super(JobType.Notification);
	}

	@Deprecated
	@Override
	public void addNotification(long notificationID, Map<String, CommodityField> transientContent) {
		super.addNotification(notificationID, transientContent);
	}

	
	public void addLiveNotification(LiveNotification notification) {
		// ensureValidParameter is called before getId and getTransientContent are read from the
		// notification.
		ensureValidParameter(notification);
		super.addNotification(notification.getId(), notification.getTransientContent());
	}
}
