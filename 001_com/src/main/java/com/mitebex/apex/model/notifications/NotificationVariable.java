package com.mitebex.apex.model.notifications;

/** 
 * Template variables are variables that a Notification class automatically fills in itself.
 * Authors of Notification templates can then use these common variables to create their content.
 */
public enum NotificationVariable
{		
	NOTIFICATION_KEY,

	BRIDGENUMBER,
	DEVICE_TARGET,
	DEVICE_ID,
	DEVICE_NOTIFICATION_ID,
	FAILURE_TYPE,
	LIVE_NOTIFICATION_ID,
	PERSON_TARGET,	
	PERSON_ID,
	PERSON_NOTIFICATION_ID,
	TEAM_TARGET,
	TEAM_ID,
	TEAM_NOTIFICATION_ID,
	TEAM_NOTIFICATION_IDS,

	GROUP_TARGET,
	GROUP_ID,
	GROUP_NOTIFICATION_ID,

	RECIPIENT_TARGET,
	RECIPIENT_ID,
	RECIPIENT_NOTIFICATION_ID,
	RESPONSE_EVENT,
	REPLY,
	MESSAGE,
	PHONE_NUMBER,
	DEVICECLASSIFICATION,
	
	RESPONDER_ID,
	RESPONDER_TARGET,
	RESPONDER_TARGET_FULLNAME,
	RESPONDER_SOURCE_NOTIFICATION_ID,
	TIMESTAMP,
	
	EMAIL_SENDER_DISPLAY_NAME,
	EMAIL_PREFERRED_LANGUAGE_CODE;
	
	/**
	 * Lower-case names are what templates see, so NOTIFICATION_KEY appears as "notification_key".
	 */
	public String toString()
	{
		return name().toLowerCase();
	}
}
