package com.mitebex.apex.model.messaging;

import java.io.Serializable;

public interface B2CNotificationMessageBase extends Serializable {
	/**
	 * @return the eventId
	 */
	public long getEventId();

	/**
	 * @return the orgId
	 */
	public int getOrgId();

	/**
	 * @return the device
	 */
	public String getDevice();
}
