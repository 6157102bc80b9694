/*
 * Delayable REQUEUE message that names the event, the source notification and an optional
 * recipient target name, and is due at a target date.
 */
package com.mitebex.apex.component.communication.messages;

import java.util.Date;

public class RequeueNotificationMessage extends DelayableNotificationMessage {
    private long sourceNotificationId;
    private String recipientTargetName;

    /**
     * Leaves the type, the date and the ids at their defaults; only the four-argument constructor
     * sets the REQUEUE type.
     */
    public RequeueNotificationMessage() {
    }

    public RequeueNotificationMessage(long eventId, long sourceNotificationId, String recipientTargetName, Date targetDate) {
        setEventId(eventId);
        setMessageType(EventMessageType.REQUEUE);
        setTargetDate(targetDate);
        setSourceNotificationId(sourceNotificationId);
        // A null name is skipped, which leaves the field null.
        if (recipientTargetName != null) {
            setRecipientTargetName(recipientTargetName);
        }
    }

    public String getRecipientTargetName() {
        return recipientTargetName;
    }

    public void setRecipientTargetName(String recipientTargetName) {
        this.recipientTargetName = recipientTargetName;
    }

    public long getSourceNotificationId() {
        return sourceNotificationId;
    }

    public void setSourceNotificationId(long sourceNotificationId) {
        this.sourceNotificationId = sourceNotificationId;
    }
}
