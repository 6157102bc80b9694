/*
 * Adds a scheduled notification time to the person and device tokens of its parent, written last
 * in the JSON after personId and deviceId. The parsing constructor lets the parent chain read the
 * first two keys and then reads notificationTime itself.
 */
package com.mitebex.apex.audit.messages;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotifyDeviceLaterMessage extends NotifyDeviceMessage {

	public static final String NOTIFICATION_TIME = "notificationTime";

	private static Collection<String> validTokens = Arrays.asList(PERSON_ID, DEVICE_ID, NOTIFICATION_TIME);
	private long notificationTime = -1;

	/**
	 * Parse errors are not wrapped here: a missing or non-numeric notificationTime surfaces as
	 * NumberFormatException rather than AlarmPointInvalidDataException.
	 */
	public NotifyDeviceLaterMessage(String tokenMessage) throws AlarmPointInvalidDataException {
		super(tokenMessage);
		Map<String,String> tokens = this.parseMessage(tokenMessage, validTokens);
		this.setNotificationTime(Long.parseLong(tokens.get(NOTIFICATION_TIME)));
	}

	@Override
	protected Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		tokens.putAll(super.getTokens());
		tokens.put(NOTIFICATION_TIME, Long.toString(this.getNotificationTime()));
		return tokens;
	}

	public NotifyDeviceLaterMessage(long accountDeliveryPid, long deviceStatePid, long notificationTime) {
		super(accountDeliveryPid, deviceStatePid);
		this.setNotificationTime(notificationTime);
	}

	public long getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(long notificationTime) {
		this.notificationTime = notificationTime;
	}


}
