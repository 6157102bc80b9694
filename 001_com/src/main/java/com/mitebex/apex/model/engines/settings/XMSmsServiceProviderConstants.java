/*
 * Names the request and response parameters used with an SMS provider, with default values for
 * some request fields. Defaults in $(name) form are placeholders, while the MO and CALLBACK
 * defaults are fixed strings.
 */
package com.mitebex.apex.model.engines.settings;

public interface XMSmsServiceProviderConstants {
    public static final String USER = "user";
    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";

    public static final String WEBSERVERURL = "webserverurl";
    public static final String SOURCE_TON = "source_ton";
    public static final String UNICODE = "unicode";

    public static final String TO = "to";
    /**
     * Placeholder defaults: the recipient comes from $(pin) and the text from $(message).
     */
    public static final String TO_DEFAULT_VALUE = "$(pin)";
    public static final String TEXT = "text";
    public static final String TEXT_DEFAULT_VALUE = "$(message)";
    public static final String MO = "mo";
    public static final String MO_DEFAULT_VALUE = "1";
    public static final String CALLBACK = "callback";
    public static final String CALLBACK_DEFAULT_VALUE = "3";

    // Response
    public static final String FROM = "from";
    public static final String TIME_STAMP = "timestamp";
    public static final String API_MSG_ID = "apiMsgId";
    public static final String CLI_MSG_ID = "cliMsgId";
    public static final String STATUS = "status";
    public static final String CHARGE = "charge";
    public static final String API_ID = "api_id";
    public static final String MO_MESSAGE_ID = "moMsgId";

    public static final String CHARSET = "charset";
    public static final String UDH = "udh";
    public static final String TEXT_PARAM = "text=";
    public static final String CLI_MSG_ID_DELIM = ":";
    /**
     * The same marker string is also defined in XMVoiceServiceProviderConstants.
     */
    public static final String HIDDEN_VALUE = "--hidden--";

    public static final String COUNTRY_CODE = "country";
    /**
     * Coding names 7BIT and UCS2, and the Java charset names UTF-16BE and UTF-16LE, kept as plain
     * strings for callers to compare or pass on.
     */
    public static final String OPENMARKET_DATACODING_7BIT = "7BIT";
    public static final String OPENMARKET_DATACODING_UCS2 = "UCS2";
    public static final String UTF_16BE = "UTF-16BE";
    public static final String UTF_16LE = "UTF-16LE";

}
