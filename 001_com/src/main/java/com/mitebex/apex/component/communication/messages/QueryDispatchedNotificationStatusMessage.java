/*
 * Asks for the status of a dispatched live notification; all its state and behaviour come from
 * AbstractDispatchLiveNotificationMessage.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.model.notifications.live.DispatchLiveNotification;

public class QueryDispatchedNotificationStatusMessage extends AbstractDispatchLiveNotificationMessage {
    public QueryDispatchedNotificationStatusMessage(DispatchLiveNotification live) {
        super(live);
    }
}
