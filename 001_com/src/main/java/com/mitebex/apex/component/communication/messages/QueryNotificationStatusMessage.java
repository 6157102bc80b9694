/*
 * Status query for one live notification, built entirely by AbstractLiveNotificationMessage with
 * no fields of its own.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.model.notifications.live.LiveNotification;

@Deprecated
public class QueryNotificationStatusMessage extends AbstractLiveNotificationMessage {
    public QueryNotificationStatusMessage(LiveNotification live) {
        super(live);
    }
}
