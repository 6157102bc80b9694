/*
 * Defines the string keys, key prefixes and delimiters used to name and split event tokens and
 * properties, plus one numeric default, as implicitly public static final interface fields. The
 * xApp-based keys are built by concatenating XAPP_PREFIX, so each stays a compile-time constant,
 * and changing XAPP_PREFIX renames every derived key at once.
 */
package com.quabelor.reb.services.deploy;

public interface ApplicationEventTokenConstants {

    String XAPP_PREFIX = "xApp";

    String DEVICE_NAME_FILTER = "deviceNameFilter";
    String EXPIRATION_UNIT = "expirationUnit";
    String EVENT_TEAMS = "xm_event_teams";
    String RECIPIENTS = "recipients";
    String RECIPIENTS_NAMES = "recipientsNames";
    String RECIPIENTS_NAME_TYPE_DELIMITER = "-";
    String WEB_SERVICE_INITIATED = "xm_webServiceInitiated";
    /**
     * MESSAGE_SUBJECT and SUBJECT share the value "subject", so either one reads or writes the
     * same map entry.
     */
    String MESSAGE_SUBJECT = "subject";
    String MESSAGE = "message";
    String HTML_MESSAGE = "htmlmessage";
    String SUBJECT = "subject";
    String APPLE_PUSH_SHORT_MESSAGE = "applePushShortMessage";
    String SMS = "sms";
    String CHOICES = "choices";
    String HANDLING_DURATION = "duration";
    String HANDLING_ESCALATION_OVERRIDE = "escalationOverride";
    String HANDLING_OVERRIDE_DEVICE_RESTRICTION = "overrideDeviceRestrictions";
    String HANDLING_BYPASS_PHONE_INTRO = "bypassPhoneIntro";
    /**
     * Shares the value "requireAuthentication" with REQUIRE_AUTHENTICATION below.
     */
    String HANDLING_REQUIRE_PHONE_PASS = "requireAuthentication";
    String HANDLING_VOICEMAIL_OPTIONS = "voiceMailOptions";
    String HANDLING_VOICEMAIL_NUM_RETRIES = "voicemailNumRetries";
    String HANDLING_VOICEMAIL_RETRY_INTERVAL = "voicemailRetryInterval";
    String HANDLING_PRIORITY = "priority";
    /**
     * The list delimiters are a bare comma, while PROPERTY_VALUE_DELIMITER adds a space. Text
     * joined with ", " and then split on "," keeps a leading space on each part after the first.
     */
    String DEVICE_FILTER_DELIMITER = ",";
    String DEFAULT_GROUPING_CHARACTER = "\"";
    String RECIPIENTS_DELIMITER = ",";
    String PROPERTY_VALUE_DELIMITER = ", ";
    /**
     * Resolves to "xAppProp_". MESSAGE_PROPERTY_PREFIX_LANG, "xAppProp_Lang_", starts with it, so
     * a startsWith test on this prefix also accepts language keys. "xAppExtProp_" and
     * "xAppPropPhrase_" do not match it.
     */
    String MESSAGE_PROPERTY_PREFIX = XAPP_PREFIX + "Prop_";
    String MESSAGE_EXT_PROPERTY_PREFIX = XAPP_PREFIX + "ExtProp_";
    String MESSAGE_PROPERTY_PREFIX_LANG = MESSAGE_PROPERTY_PREFIX + "Lang_";
    String MESSAGE_PROPERTY_PHRASE_PREFIX = XAPP_PREFIX + "PropPhrase_";
    String MESSAGE_PROPERTY_PHRASE_LANGUAGE_PREFIX = "lang_";
    String WEB_SERVER_URL = "WEBSERVERURL";
    String HIERARCHY_VALUE_DELIMITER = " -> ";
    /**
     * A newline separates hierarchy entries, while " -> " joins the levels within one entry; the
     * voice variant uses ". . " instead.
     */
    String HIERARCHY_VALUE_SEPERATOR = "\n";
    String VOICE_HIERARCHY_VALUE_DELIMITER = ". . ";
    String APPLICATION_EVENT_DOMAIN = "applications";
    String VOICE_RECORDINGS_DOMAIN = "voicerecordings";
    String XAPP_VOICE_RECORDING = XAPP_PREFIX + "VoiceRecording";
    String RECORDING_NAME = "recordingName";
    String APPLICATIONS_EMAIL_CSS = "APPLICATIONSEMAILCSS";
    String VOICE_MESSAGE_PREVIEW_INCIDENT_ID_PREFIX = "DEV_";
    int DEFAULT_EVENT_EXPIRATION_HOURS = 3;

    String CONFERENCE_BRIDGE_TYPE = "bridgeType";
    String CONFERENCE_BRIDGE_NUMBER = "bridgeNumber";
    String REQUIRE_AUTHENTICATION = "requireAuthentication";
    String CONFERENCE = "conference";
    String TWILIO = "TWILIO";
    String XM_TOLL_FREE_NUMBER = "xm.tollFreeNumber";
    String XM_TOLL_NUMBER = "xm.tollNumber";
    String XM_BRIDGE_NUMBER = "xm.BridgeNumber";
    String EVENT_STATUS_CALLBACKURL = "eventStatusCallbackUrl";
    String DELIVERY_STATUS_CALLBACKURL = "deliveryStatusCallbackUrl";
    String RESPONSE_STATUS_CALLBACKURL = "responseStatusCallbackUrl";
    String ATTACHMENTS = "attachments";
    String ATTACHMENT_FILE_PROTOCOL_PREFIX = "file:";
    /**
     * XAPP_ATTACHMENTS_DIRECTORY and XAPP_ATTACHMENTS_PATHS both begin with "xAppAttachments", so
     * a prefix test on this key also matches them.
     */
    String XAPP_ATTACHMENTS = XAPP_PREFIX + "Attachments";
    String XAPP_ATTACHMENTS_DELIMITER = "/";
    String XAPP_ATTACHMENTS_DIRECTORY = XAPP_PREFIX + "AttachmentsDirectory";
    String XAPP_ATTACHMENTS_PATHS = XAPP_PREFIX + "AttachmentsPaths";
    String INITIATOR = "initiator";
    String SITE_NAMES = "siteNames";
    /**
     * Every entry is lower case and begins with a colon, so a token name must be lowercased before
     * it is compared with these.
     */
    String[] DO_NOT_DISPLAY_TOKENS_LOWERCASE =
    {
        ":forgotmypassword:smstoken",
        ":forgotmypassword:tokenurl",
        ":forgotmypassword:emailtoken",
        ":forgotmypassword:tokenduration",
        ":supervisorreset:userfirstname",
        ":supervisorreset:userlastname"
    };
    String EMAIL_SENDER_OVERRIDE = "xm_emailSenderOverride";
    String CALLER_ID_OVERRIDE = "xm_callerIdOverride";
    String DEFAULT_ATTACHMENT_FOLDER_NAME = "defaults";
    String RESPONSE_LENGTH = "response_length";
}
