/*
 * Both builders turn a NotificationCallbackMessage into a map keyed by callback field names and
 * serialize it with one shared Gson. The notification UUID appears twice, as the top-level id and
 * as notification.id. Response callbacks add the response text. Status callbacks add the mapped
 * status, the detail and any non-empty error fields.
 */
package com.mitebex.apex.component.b2c;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates the JSON body for notification callback requests.
 */
public class XMApiCallback {

    /**
     * Gson is thread-safe, so one static instance serves all concurrent calls.
     */
    private static final Gson GSON = new GsonBuilder().create();

    public static String getXMResponse(
            NotificationCallbackMessage notification) {
        // Backed by a HashMap, so the key order in the JSON output is not fixed.
        Map<String, Object> response = new HashMap<>();
        response.put("id", notification.getNotificationUUID());
        response.put("notification",
                Collections.singletonMap("id", notification.getNotificationUUID()));
        response.put("response", notification.getResponse());
        return GSON.toJson(response);
    }

    public static String getXMVendorResponse(NotificationCallbackMessage notification) {
        Map<String, Object> response = new HashMap<>();
        response.put("id", notification.getNotificationUUID());
        response.put("notification",
                Collections.singletonMap("id", notification.getNotificationUUID()));
        // Throws NullPointerException if the message has no status, as with throttle-proxy or
        // response messages.
        response.put("status", notification.getStatus().getXmApiStatus());
        response.put("detail", notification.getStatusDetail());
        // With a single argument this is true only for a non-null, non-empty string, so empty
        // codes from the short factory overload are omitted.
        if (StringUtils.isNoneEmpty(notification.getErrorCode())) {
            response.put("errorCode", notification.getErrorCode());
        }
        if (StringUtils.isNoneEmpty(notification.getErrorDescription())) {
            response.put("errorMessage", notification.getErrorDescription());
        }
        return GSON.toJson(response);
    }
}
