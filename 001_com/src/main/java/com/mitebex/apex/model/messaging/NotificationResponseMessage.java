package com.mitebex.apex.model.messaging;

import java.util.Date;

/**
 * Interface object to define additional information needed for a B2C notification response message to push from the
 * MessageHandlerQueue.
 */
public interface NotificationResponseMessage extends B2CNotificationMessageBase {

    /**
     * Get the response to this notification
     *
     * @return response
     */
    String getResponse();

    /**
     * Get the callback url given when notification was sent
     *
     * @return callback url
     */
    String getCallbackUrl();

    /**
     * Date message was received
     *
     * @return the date
     */
    Date getResponseDate();
}
