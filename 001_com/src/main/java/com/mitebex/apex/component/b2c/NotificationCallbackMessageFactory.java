/*
 * Builds fresh NotificationCallbackMessageImpl instances through static methods, one per call:
 * RESPONSE messages, DELIVERY_STATUS messages (normal or bounced) and THROTTLE_PROXY messages. The
 * response and delivery-status builders share setCommonPart, which fills the callback item, event
 * id, device, org id and a creation timestamp. The bounce builder sets those fields itself but
 * leaves device unset. The throttle-proxy builder carries only a callback URL.
 */
package com.mitebex.apex.component.b2c;

import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessageImpl;

import java.util.Date;

public class NotificationCallbackMessageFactory {

    /**
     * Sets the shared fields plus the response text and client id; status and error fields are
     * left unset.
     */
    public static NotificationCallbackMessage createResponseMessage(int orgId,
            long eventId, NotificationCallbackItem callbackItem, String device,
            String response, String clientId) {
        NotificationCallbackMessageImpl message = new NotificationCallbackMessageImpl(
                NotificationCallbackMessage.Type.RESPONSE);
        setCommonPart(orgId, eventId, callbackItem, device, message);
        message.setResponse(response);
        message.setClientId(clientId);
        return message;
    }

    /**
     * Passes empty strings for code and description, so the message has empty, not null, error
     * fields. XMApiCallback.getXMVendorResponse then leaves both out of its JSON.
     */
    public static NotificationCallbackMessage createDeliveryStatusMessage(
            int orgId, long eventId,
            NotificationCallbackItem callbackItem, String device,
            B2cDeliveryStatus status, String statusDetail, String clientId) {
        return createDeliveryStatusMessage(orgId, eventId,
                callbackItem, device, status, statusDetail, clientId, "", "");
    }

    public static NotificationCallbackMessage createDeliveryStatusMessage(
            int orgId, long eventId,
            NotificationCallbackItem callbackItem, String device,
            B2cDeliveryStatus status, String statusDetail, String clientId,
            String code, String codeDescription) {
        NotificationCallbackMessageImpl message = new NotificationCallbackMessageImpl(
                NotificationCallbackMessage.Type.DELIVERY_STATUS);
        setCommonPart(orgId, eventId, callbackItem, device, message);
        message.setStatus(status);
        message.setStatusDetail(statusDetail);
        message.setClientId(clientId);

        // Stored as given, whether empty, null or filled; callers decide whether an error is
        // reported.
        message.setErrorCode(code);
        message.setErrorDescription(codeDescription);
        return message;
    }

    /**
     * The parameter order differs from the other builders: eventId comes before orgId, so swapped
     * arguments still compile if an int is passed for eventId. Status is always SMS_BOUNCED, and
     * device and clientId are never set.
     */
    public static NotificationCallbackMessage createBounceMessage(long eventId,
            int orgId, String errorCode, String errorDescription,
            NotificationCallbackItem callbackItem) {
        NotificationCallbackMessageImpl msg = new NotificationCallbackMessageImpl(
                NotificationCallbackMessage.Type.DELIVERY_STATUS);
        msg.setStatus(B2cDeliveryStatus.SMS_BOUNCED);
        msg.setCallback(callbackItem);
        msg.setErrorCode(errorCode);
        msg.setErrorDescription(errorDescription);

        // The timestamp is the build time, not the time of the bounce itself.
        msg.setTimestamp(new Date());
        msg.setEventId(eventId);
        msg.setOrgId(orgId);
        return msg;
    }

    /**
     * Only the type and URL are set; org id, event id and timestamp stay at the defaults of
     * NotificationCallbackMessageImpl.
     */
    public static NotificationCallbackMessage createThrottleProxyMessage(
            String callbackUrl) {
        NotificationCallbackMessageImpl msg = new NotificationCallbackMessageImpl(
                NotificationCallbackMessage.Type.THROTTLE_PROXY);
        msg.setCallbackUrl(callbackUrl);
        return msg;
    }

    /**
     * Called after construction so each message gets its own current Date.
     */
    private static void setCommonPart(int orgId, long eventId,
            NotificationCallbackItem callbackItem, String device,
            NotificationCallbackMessageImpl message) {
        message.setCallback(callbackItem);
        message.setEventId(eventId);
        message.setDevice(device);
        message.setTimestamp(new Date());
        message.setOrgId(orgId);
    }

}
