package com.mitebex.apex.services.node;

public enum VoiceMailOptions {
    CONTENT_AND_CALLBACK, CONTENT, CALLBACK, HANG_UP;

    private static final String CONTENT_AND_CALLBACK_STR = "callbackandmessage";
    private static final String CONTENT_STR = "messageonly";
    private static final String CALLBACK_STR = "callbackonly";
    private static final String HANG_UP_STR = "hangup";

    /**
     * Specifies the voice mail behaviour
     * @param option the voice mail option
     * @return the event value, or null if option is null
     */
    public static String getEventValue(VoiceMailOptions option) {
        String value = null;

        if (null != option) {
            switch (option){
            case CONTENT_AND_CALLBACK:
                value = CONTENT_AND_CALLBACK_STR;
                break;
            case CONTENT:
                value = CONTENT_STR;
                break;
            case CALLBACK:
                value = CALLBACK_STR;
                break;
            // HANG_UP and any later constant both map to "hangup".
            default:
                value = HANG_UP_STR;
            }
        }

        return value;
    }

    /**
     * The match ignores case, and any unrecognised or null value gives HANG_UP, never null.
     */
    public static VoiceMailOptions getValue(String eventValue) {
        VoiceMailOptions value = null;
        if (CONTENT_AND_CALLBACK_STR.equalsIgnoreCase(eventValue)) {
            value = CONTENT_AND_CALLBACK;
        } else if (CONTENT_STR.equalsIgnoreCase(eventValue)) {
            value = CONTENT;
        } else if (CALLBACK_STR.equalsIgnoreCase(eventValue)) {
            value = CALLBACK;
        } else {
            value = HANG_UP;
        }
        return value;
    }

    /**
     * converts the string to an eventValue
     * @param value the option name
     * @return the event value, or null if the name is unknown
     */
    public static String convertToEventValue(String value) {
        // Expects the exact constant name, so "callback" in lower case returns null, unlike
        // getValue.
        if (CALLBACK.name().equals(value)) {
            return CALLBACK_STR;
        } else if (CONTENT.name().equals(value)) {
            return CONTENT_STR;
        } else if (CONTENT_AND_CALLBACK.name().equals(value)) {
            return CONTENT_AND_CALLBACK_STR;
        } else if (HANG_UP.name().equals(value)) {
            return HANG_UP_STR;
        }
        return null;
    }

}
