/*
 * Static helpers for the public API: detecting an API-only install from a system property, picking
 * a delivery-status or response callback from a list, and testing whether notification content has
 * responses. In each callback pair the XM_ type is preferred over the plain type.
 */
package com.mitebex.apex.services.b2c;

import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.quabelor.rest.CnsNotificationContent;

import java.util.List;

public abstract class CApiCommon {
    public static final String PERSON = "person";
    public static final String INSTALL_TYPE = "install.type";

    /* "Api" for public API install */
    public static final String API_INSTALL = "Api";

    /**
     * Is this an API-only install.
     * @return true if this is an API-only install.
     */
    public static boolean isApiInstall() {
        // The constant is the receiver, so an unset property gives false rather than
        // NullPointerException.
        return API_INSTALL.equals(System.getProperty(INSTALL_TYPE));
    }

    public static NotificationCallbackItem getDeliveryStatusCallback(List<NotificationCallbackItem> callbacks) {
        // Example: for [DELIVERYSTATUS, XM_DELIVERYSTATUS] the XM_ item is returned even though it
        // comes later; the plain type is used only when no XM_ item exists.
        NotificationCallbackItem xmVendorResponse = getCallback(callbacks, NotificationCallbackItem.TYPE.XM_DELIVERYSTATUS);
        if (xmVendorResponse != null) return xmVendorResponse;
        return getCallback(callbacks, NotificationCallbackItem.TYPE.DELIVERYSTATUS);
    }

    public static NotificationCallbackItem getResponseCallback(List<NotificationCallbackItem> callbacks) {
        NotificationCallbackItem xmResponse = getCallback(callbacks, NotificationCallbackItem.TYPE.XM_RESPONSE);
        if (xmResponse != null) return xmResponse;
        return getCallback(callbacks, NotificationCallbackItem.TYPE.RESPONSE);
    }

    /**
     * Returns the first item of the target type in list order, or null when none matches. The list
     * itself must not be null.
     */
    private static NotificationCallbackItem getCallback(List<NotificationCallbackItem> callbacks, NotificationCallbackItem.TYPE target) {
        return callbacks.stream().
                filter(ck -> ck.getType() == target).
                findFirst().
                orElse(null);
    }

    public static boolean hasResponse(final CnsNotificationContent content) {
        // Assumes getResponses returns a non-null collection.
        return ! content.getResponses().isEmpty();
    }
}
