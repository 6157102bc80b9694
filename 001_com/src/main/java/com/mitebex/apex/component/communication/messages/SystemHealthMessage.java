/*
 * Base for message-bus messages that report system health. The notification type is set once,
 * through the constructor's private setter, and can only be read afterward. Each concrete subclass
 * supplies its own detail strings through getAmplifyingInfo.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.monitor.health.HealthNotificationType;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;

/**
 * abstract class to indicate a system health notification
 */
public abstract class SystemHealthMessage extends MessageBusMessageImpl {
	private HealthNotificationType notificationType;
	
	/**
	 * @param notificationType type of the health notification
	 */
	public SystemHealthMessage (HealthNotificationType notificationType)
	{
		setNotificationType (notificationType);
	}
	
	public HealthNotificationType getNotificationType() {
		return notificationType;
	}

	private void setNotificationType(HealthNotificationType notificationType) {
		this.notificationType = notificationType;
	}
	
	public abstract String[] getAmplifyingInfo ();
}
