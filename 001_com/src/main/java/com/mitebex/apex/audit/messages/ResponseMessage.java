/*
 * Records that a person replied, holding the reply text, an optional device id and two source
 * identifiers. The string constructor reads these fields back from a token message. getTokens puts
 * the parent's tokens first and then adds these four. A null device id is written as an empty
 * token and read back as null. Empty source tokens leave their fields at zero.
 */
package com.mitebex.apex.audit.messages;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResponseMessage extends PersonRelatedMessage {

    public static final String RESPONSE = "response";
    public static final String SOURCE_RECIPIENT_NOTIFICATION = "source";
    public static final String SOURCE_RECIPIENT_ID = "sourceRID";
    public static final String DEVICE_ID = "deviceId";

    /**
     * Includes personId along with this class's own token names, so the whole token message can be
     * parsed here.
     */
    private static List<String> validTokens = Arrays.asList(
                    "personId", DEVICE_ID, RESPONSE, SOURCE_RECIPIENT_NOTIFICATION, SOURCE_RECIPIENT_ID);

    private String response;
    /**
     * Primitive longs default to 0 when the string constructor finds no value for them.
     */
    private long sourceRecipientNotification;
    private Long deviceId;
    private long sourceRecipientId;

    public ResponseMessage(long personId, Long deviceId, String response,
                           long sourceRecipientNotification, long sourceRecipientId) {
        super(personId);
        setDeviceId(deviceId);
        setResponse(response);
        setSourceRecipientNotification(sourceRecipientNotification);
        setSourceRecipientId(sourceRecipientId);
    }

    public ResponseMessage(String tokenMessage) throws AlarmPointInvalidDataException {
        // The parent constructor handles the person part of the same token message before this
        // class reads its own tokens.
        super(tokenMessage);

        Map<String, String> tokens = parseMessage(tokenMessage, validTokens);

        String deviceId = tokens.get(DEVICE_ID);
        // An empty device id token becomes null instead of reaching Long.parseLong, which would
        // throw on an empty string.
        setDeviceId(StringUtility.isEmptyString(deviceId) ? null : Long.valueOf(Long.parseLong(deviceId)));
        setResponse(tokens.get(RESPONSE));

        String sourceRecipientNotificatoin = tokens.get(SOURCE_RECIPIENT_NOTIFICATION);
        // An empty or missing value skips the setter, so the field keeps its default of 0.
        if (!StringUtility.isEmptyString(sourceRecipientNotificatoin)) {
            setSourceRecipientNotification(Long.parseLong(sourceRecipientNotificatoin));
        }

        String sourceRecipientId = tokens.get(SOURCE_RECIPIENT_ID);
        if (!StringUtility.isEmptyString(sourceRecipientId)) {
            setSourceRecipientId(Long.parseLong(sourceRecipientId));
        }
    }

    @Override
    protected Map<String, String> getTokens() {

        Map<String, String> tokens = new LinkedHashMap<String, String>();

        // Parent tokens go in first, so they come before the device, response and source entries.
        tokens.putAll(super.getTokens());
        // A null device id is written as an empty string, which the string constructor turns back
        // into null.
        tokens.put(DEVICE_ID, getDeviceId() == null ? "" : Long.toString(getDeviceId()));
        tokens.put(RESPONSE, getResponse());
        // Both source values are always written, so a zero value appears as "0".
        tokens.put(SOURCE_RECIPIENT_NOTIFICATION, Long.toString(getSourceRecipientNotification()));
        tokens.put(SOURCE_RECIPIENT_ID, Long.toString(getSourceRecipientId()));

        return tokens;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public long getSourceRecipientNotification() {
        return sourceRecipientNotification;
    }

    public void setSourceRecipientNotification(long sourceRecipientNotification) {
        this.sourceRecipientNotification = sourceRecipientNotification;
    }

    public long getSourceRecipientId() {
        return sourceRecipientId;
    }

    public void setSourceRecipientId(long sourceRecipientId) {
        this.sourceRecipientId = sourceRecipientId;
    }

}
