/*
 * Names the parameters for a voice provider's call requests, such as caller, callee, digits to
 * send, body, URLs and an initial pause, plus a marker for hidden values.
 */
package com.mitebex.apex.model.engines.settings;

public interface XMVoiceServiceProviderConstants {
    public static final String FROM = "From";
    public static final String TO = "To";

    /**
     * Same value as HttpClientServiceProviderConstants.SEND_DIGITS, although this interface does
     * not extend that one.
     */
    public static final String SEND_DIGITS = "SendDigits";

    public static final String BODY = "Body";
    public static final String CALL_ME_AT_NOTIFICATION = "callMeAtNotification";
    public static final String URL = "Url";
    public static final String STATUSCALLBACK = "StatusCallback";

    public static final String PASSWORD = "password";
    public static final String PERSON_ID = "personId";
    public static final String HIDDEN_VALUE = "--hidden--";
    public static final String INITIAL_PAUSE = "initialPause";

}
