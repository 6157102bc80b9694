/*
 * Holds the names of event metadata tokens and answers, ignoring case, whether a given name is an
 * option-handling token or a known metadata token. Both lookup lists are built once from the
 * constants in lower case. Each check lower-cases its input before comparing, so letter case in
 * the input never affects the result.
 */
package com.quabelor.reb.services.deploy;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class EventMetadataTokens {
	
	public static final String HANDLING_ESCALATION_OVERRIDE = "escalationOverride";
	public static final String DEVICE_NAME_FILTER = "deviceNameFilter";
	public static final String HANDLING_OVERRIDE_DEVICE_RESTRICTION = "overrideDeviceRestrictions";
	public static final String HANDLING_BYPASS_PHONE_INTRO = "bypassPhoneIntro";
	public static final String HANDLING_REQUIRE_PHONE_PASS = "requireAuthentication";
	public static final String HANDLING_VOICEMAIL_OPTIONS = "voiceMailOptions";
	public static final String HANDLING_VOICEMAIL = "voiceMail";
	public static final String HANDLING_DURATION = "duration";
	public static final String WEB_SERVICE_INITIATED = "xm_webServiceInitiated";
	public static final String DEVICE_FILTER = "devicefilter";
	public static final String CONFERENCE_BRIDGE_NAME = "conferenceBridge";
	public static final String CONFERENCE_BRIDGE_ID = "conferenceId";
	public static final String IS_CONFERENCE_BRIDGE = "IsConferenceBridge";
	public static final String REB_FILL_COUNT = "fillCount";
	public static final String CALLBACKS = "callbacks";
	public static final String RESPONSE_CHOICES = "responseChoices";
	public static final String VOICEMAIL_NUM_RETRIES = "voicemailNumRetries";
	public static final String VOICEMAIL_RETRY_INTERVAL = "voicemailRetryInterval";
	public static final String IS_PREVIEW = "isPreview";
	public static final String USE_RUNTIME_RESPONSES = "useRuntimeResponses";
	
	/**
	 * Lower-cased option-handling names, including the two voicemail retry tokens.
	 */
	public static final List<String> OPTION_HANDLING_TOKENS = ImmutableList.of(HANDLING_ESCALATION_OVERRIDE.toLowerCase(), HANDLING_OVERRIDE_DEVICE_RESTRICTION.toLowerCase(), HANDLING_BYPASS_PHONE_INTRO.toLowerCase(), HANDLING_REQUIRE_PHONE_PASS.toLowerCase(), HANDLING_VOICEMAIL_OPTIONS.toLowerCase(), HANDLING_DURATION.toLowerCase(), HANDLING_VOICEMAIL.toLowerCase(), VOICEMAIL_NUM_RETRIES.toLowerCase(), VOICEMAIL_RETRY_INTERVAL.toLowerCase());
	/**
	 * Lower-cased names recognised by isMetadataToken. The list leaves out IS_CONFERENCE_BRIDGE,
	 * CONFERENCE_BRIDGE_ID, IS_PREVIEW, USE_RUNTIME_RESPONSES and the two voicemail retry tokens,
	 * so isMetadataToken returns false for those.
	 */
	public static final List<String> ALL_METADATA_TOKENS = ImmutableList.of(HANDLING_ESCALATION_OVERRIDE.toLowerCase(), HANDLING_OVERRIDE_DEVICE_RESTRICTION.toLowerCase(), HANDLING_BYPASS_PHONE_INTRO.toLowerCase(), HANDLING_REQUIRE_PHONE_PASS.toLowerCase(), HANDLING_VOICEMAIL_OPTIONS.toLowerCase(), HANDLING_DURATION.toLowerCase(), HANDLING_VOICEMAIL.toLowerCase(), WEB_SERVICE_INITIATED.toLowerCase(), DEVICE_FILTER.toLowerCase(), DEVICE_NAME_FILTER.toLowerCase(), CONFERENCE_BRIDGE_NAME.toLowerCase(), REB_FILL_COUNT.toLowerCase(), CALLBACKS.toLowerCase(), RESPONSE_CHOICES.toLowerCase());
	
	/**
	 * Example: BypassPhoneIntro becomes bypassphoneintro and matches. A null input throws
	 * NullPointerException from toLowerCase.
	 */
	public static boolean isOptionHandlingToken(String input) {
		return OPTION_HANDLING_TOKENS.contains(input.toLowerCase()); 
	}
	
	
	
	public static boolean isMetadataToken(String input) {
		return ALL_METADATA_TOKENS.contains(input.toLowerCase());
	}

}
