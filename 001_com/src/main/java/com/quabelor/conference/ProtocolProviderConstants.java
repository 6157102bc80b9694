/*
 * Holds Twilio-related URL templates and token names for conference calls and callouts. Most
 * templates are built once, when the interface loads, with String.format writing Tokens values
 * into $(name) slots. The finished strings still hold $(...) placeholders of the form
 * TOKEN_REPLACEMENT_PATTERN_STR matches, which captures the name inside the parentheses.
 * Conferencing groups conference URLs and maps each CallAction to one of them, while Callout holds
 * the callout status and script URLs.
 */
package com.quabelor.conference;

/**
 * ProtocolProviderConstants
 * Constants shared by protocol providers, mostly used to define
 * tokens and replacement patterns to generate URLs for Conferencing services.
 */
public interface ProtocolProviderConstants
{

    //Identifies a token to string replacement/substitution pattern
    String TOKEN_REPLACEMENT_PATTERN_STR = "\\$\\(([^\\)]*)\\)";

    // The number of times to attempt a connection to be made to this conference
    int MAX_RETRIES = 3;

    //interval in seconds between each retry to connect to the conference.
    int RETY_INTERVAL = 10;

    // This is the maximum number of concurrent connections to the conference that this particular conference
    // has.
    int MAX_SESSION_SIZE = 20;

    /**
     * Formatting writes the SID token value into the account path segment, so the result carries
     * $(sid) there.
     */
    String TWILIO_API_URL_TEMPLATE = String.format("https://api.twilio.com/2010-04-01/Accounts/$(%s)/Calls", Tokens.SID.getValue());

    /**
     * A relative path with no placeholders and no formatting.
     */
    String TWILIO_SMS_CALLBACK_HANDLE_RESPONSE = "/callbacks/twilio-sms/handle-response";

    /**
     * Whatever replaces $(phone) gets a leading plus; this placeholder name is not among the
     * Tokens values, which use phoneNumber.
     */
    String TWILIO_TO_VALUE = "+$(phone)";

    /**
     * Not formatted: the placeholder names are written inline and match the PROTOCOL, WS_USER,
     * WS_PASSWORD and WEBSERVERURL values, with the credentials in the user part of the URL.
     */
    String TWILIO_RESPONSE_URL_TEMPLATE = "$(protocol)://$(ws_user):$(ws_password)@$(webserverurl)/voicexml/processResponse.jsp";

    /**
     * Request parameter name paired with the extension placeholder below, which has no Tokens
     * constant.
     */
    String TWILIO_PARAM_SEND_DIGITS_KEY = "SendDigits";

    String TWILIO_PARAM_SEND_DIGITS_VALUE = "$(extension)";

    /**
     * Enumerate any token required for this integration.
     */
    enum Tokens
    {

        //twilio tokens
        SID("sid"),
        WS_USER("ws_user"),
        WS_PASSWORD("ws_password"),
        WEBSERVERURL("webserverurl"),
        PROTOCOL("protocol"),
        PHONE_NUMBER("phoneNumber"),
        BRIDGE_NUMBER("bridgeNumber"),
        PERSON_ID("personId"),
        ORG_ID("orgId"),
        DEVICE_ID("deviceId"),
        MINUTES_LEFT_IN_CALL("minutesLeftInCall"),
        ENDED_CALL_SID("endedCallSid");

        /**
         * The name used inside $(...); for PHONE_NUMBER it is phoneNumber, so a formatted template
         * carries $(phoneNumber).
         */
        private String value;

        Tokens(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    /**
     * Every template here starts with the four placeholders protocol, ws_user, ws_password and
     * webserverurl, filled by String.format from Tokens.
     */
    interface Conferencing
    {
        //time in milliseconds between the call to the Xmattters listener and the call to the attendee.
        long TWILIO_INITIAL_PAUSE = 0;

        /**
         * Only the four leading slots are formatted; the query placeholders are written literally,
         * and ntfn_id, node_id and max_retries have no Tokens constant.
         */
        String TWILIO_STATUS_CALLBACK_URL_TEMPLATE = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/statuschange.jsp?bridgeNumber=$(bridgeNumber)&requireAuthentication=$(requireAuthentication)&ntfn_id=$(ntfn_id)&node_id=$(node_id)&conference=$(conference)&max_retries=$(max_retries)",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue());

        /**
         * Call-in script URL with no query placeholders after the host part.
         */
        String TWILIO_CALL_IN_URL_TEMPLATE = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/conference/in/inbound.jsp",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue());

        /**
         * The format string has four %s slots for ten arguments; String.format ignores the six
         * extra, so bridgeNumber, phoneNumber and the rest stay as the literal placeholders
         * written in the string, whose names match the Tokens values, while callSid has no Tokens
         * constant.
         */
        String TWILIO_CALL_FIRST_WARNING_URL = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/rest-integration/conference/twilio/$(bridgeNumber)/conference-extension/CONF_EXTEND_INTERIM_WARN?bridgeNumber=$(bridgeNumber)&phoneNumber=$(phoneNumber)&CallSid=$(callSid)&personId=$(personId)&deviceId=$(deviceId)&orgId=$(orgId)&minutesLeftInCall=$(minutesLeftInCall)",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue(),
                Tokens.BRIDGE_NUMBER.getValue(),
                Tokens.PHONE_NUMBER.getValue(),
                Tokens.PERSON_ID.getValue(),
                Tokens.ORG_ID.getValue(),
                Tokens.DEVICE_ID.getValue(),
                Tokens.MINUTES_LEFT_IN_CALL.getValue());

        /**
         * Takes the same ten arguments and four slots as the first warning URL, with
         * CONF_EXTEND_FINAL_WARN as the action segment.
         */
        String TWILIO_CALL_FINAL_WARNING_URL = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/rest-integration/conference/twilio/$(bridgeNumber)/conference-extension/CONF_EXTEND_FINAL_WARN?&phoneNumber=$(phoneNumber)&CallSid=$(callSid)&personId=$(personId)&deviceId=$(deviceId)&orgId=$(orgId)&minutesLeftInCall=$(minutesLeftInCall)",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue(),
                Tokens.BRIDGE_NUMBER.getValue(),
                Tokens.PHONE_NUMBER.getValue(),
                Tokens.PERSON_ID.getValue(),
                Tokens.ORG_ID.getValue(),
                Tokens.DEVICE_ID.getValue(),
                Tokens.MINUTES_LEFT_IN_CALL.getValue());

        /**
         * Takes endedCallSid instead of CallSid; again only the first four of its eleven arguments
         * fill slots.
         */
        String TWILIO_CALL_EXTEND_WELCOME_BACK = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/rest-integration/conference/twilio/$(bridgeNumber)/conference-extension/CONF_EXTEND_WELCOME_BACK?&phoneNumber=$(phoneNumber)&personId=$(personId)&deviceId=$(deviceId)&orgId=$(orgId)&endedCallSid=$(endedCallSid)&minutesLeftInCall=$(minutesLeftInCall)",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue(),
                Tokens.BRIDGE_NUMBER.getValue(),
                Tokens.PHONE_NUMBER.getValue(),
                Tokens.PERSON_ID.getValue(),
                Tokens.ORG_ID.getValue(),
                Tokens.DEVICE_ID.getValue(),
                Tokens.ENDED_CALL_SID.getValue(),
                Tokens.MINUTES_LEFT_IN_CALL.getValue());

        /**
         * Sits under conference-trial rather than conference-extension, with only person, org and
         * device in the query.
         */
        String TWILIO_CALL_USER_OUT_OF_CREDIT_URL = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/rest-integration/conference/twilio/$(bridgeNumber)/conference-trial/CONF_OUT_OF_CREDIT?personId=$(personId)&orgId=$(orgId)&deviceId=$(deviceId)",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue());

        /**
         * Outbound conference script; the query repeats the status callback's notification, node,
         * bridge and conference placeholders but not max_retries.
         */
        String TWILIO_INTERACTION_SCRIPT_URL_TEMPLATE = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/conference/out/outbound.jsp?requireAuthentication=$(requireAuthentication)&ntfn_id=$(ntfn_id)&node_id=$(node_id)&bridgeNumber=$(bridgeNumber)&conference=$(conference)",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue());

        /**
         * Caller-ID validation status callback with no query placeholders.
         */
        String TWILIO_CALLERID_VALIDATION_URL_TEMPLATE = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/rest-integration/callerid-validation/status-callback",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue());

        /**
         * Maps each conference action to its URL template; CONTINUE carries null, so getValue
         * returns null for it.
         */
        enum CallAction
        {
            CONTINUE(null),
            INTERIM_WARN_BEFORE_EXTEND(TWILIO_CALL_FIRST_WARNING_URL),
            FINAL_WARN_BEFORE_EXTEND(TWILIO_CALL_FINAL_WARNING_URL),
            WELCOME_BACK(TWILIO_CALL_EXTEND_WELCOME_BACK),
            CONF_OUT_OF_CREDIT(TWILIO_CALL_USER_OUT_OF_CREDIT_URL);

            private String value;

            CallAction(String twilioCallTransferUrl)
            {
                this.value = twilioCallTransferUrl;
            }

            public String getValue()
            {
                return value;
            }
        }
    }

    /**
     * Callout templates use a twiliocallout path in place of the conference ones, with the same
     * four leading placeholders.
     */
    interface Callout
    {
        /**
         * Like the conference status callback but without the bridgeNumber and conference
         * placeholders.
         */
        String TWILIO_STATUS_CALLBACK_URL_TEMPLATE = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/twiliocallout/statuschange.jsp?requireAuthentication=$(requireAuthentication)&ntfn_id=$(ntfn_id)&node_id=$(node_id)&max_retries=$(max_retries)",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue());

        /**
         * The query parameters are named ntfnId and nodeId, while their placeholders keep the
         * names ntfn_id and node_id.
         */
        String TWILIO_INTERACTION_SCRIPT_URL_TEMPLATE = String.format("$(%s)://$(%s):$(%s)@$(%s)/voicexml/rest-integration/twiliocallout/initiate?requireAuthentication=$(requireAuthentication)&ntfnId=$(ntfn_id)&nodeId=$(node_id)",
                Tokens.PROTOCOL.getValue(),
                Tokens.WS_USER.getValue(),
                Tokens.WS_PASSWORD.getValue(),
                Tokens.WEBSERVERURL.getValue());
    }
}
