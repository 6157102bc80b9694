/*
 * Holds constants shared by the message processors: a resource bundle name, default message keys,
 * and percent-delimited placeholder tokens used in message templates. When no keyword is given,
 * InboundMessageProcessor searches a reply with both default notification message keys.
 */
package com.mitebex.apex.component.device.engine.misc;

import com.mitebex.apex.AlarmPointObject;

/**
 * 
 * 
 * class that contains many of the shared resources between the inbound and outbound
 * message processor
 *
 */
public class MessageProcessor extends AlarmPointObject
{
	public static final String USER_EMAIL_INSTRUCTIONS_BASE_BUNDLE = "resources.user_email_instructions";
	public static final String DEFAULT_EMAIL_NOTIFICATION_MESSAGE = "DEFAULT_EMAIL_NOTIFICATION_MESSAGE";
	public static final String DEFAULT_EMAIL_RESPONSE_KEY = "DEFAULT_EMAIL_RESPONSE_KEY";
	public static final String DEFAULT_EMAIL_CHOICE_MESSAGE = "DEFAULT_EMAIL_CHOICE_MESSAGE";
	public static final String DEFAULT_EMAIL_RESPONSE_MESSAGE = "DEFAULT_EMAIL_RESPONSE_MESSAGE";
	public static final String DEFAULT_EMAIL_DEFAULT_MESSAGE = "DEFAULT_EMAIL_DEFAULT_MESSAGE";
	public static final String DEFAULT_GSM_NOTIFICATION_MESSAGE = "DEFAULT_GSM_NOTIFICATION_MESSAGE";
	public static final String DEFAULT_GSM_DEFAULT_MESSAGE = "DEFAULT_GSM_DEFAULT_MESSAGE";
	
	/**
	 * Must stay lower case, because getNotificationId lower-cases the keyword before splitting it
	 * on this token.
	 */
	public static final String NOTIFICATION_KEY_TOKEN = "%notification key%";
	public static final String CALL_BACK_KEY_TOKEN = "%callback_number%";
	public static final String RESPONSE_KEY_TOKEN = "%response key%";
	public static final String RESPONSE_CHOICES_TOKEN = "%response choices%";
	public static final String FIRST_RESPONSE_CHOICE_TOKEN = "%first response choice%";
	public static final String POP_RESPONSE_INSTRUCTIONS = "POP_RESPONSE_INSTRUCTIONS";
	
	/**
	 * Marks a notification id in one-way email: with id 123 the text reads [XM_NTFN_ID:123], and
	 * the id is what lies between the prefix and the closing bracket.
	 */
	public static final String ONE_WAY_EMAIL_NOTIFICAITON_ID_KEY = "[XM_NTFN_ID:" + NOTIFICATION_KEY_TOKEN + "]";
}
