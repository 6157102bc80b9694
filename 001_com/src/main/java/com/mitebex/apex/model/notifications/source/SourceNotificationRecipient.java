/*
 * Pairs a source notification with a list of its recipients so both travel as one value; the
 * fields are final, but the list is stored exactly as passed in.
 */
package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.model.Recipient;

import java.util.List;

public class SourceNotificationRecipient {
    private final SourceNotification sourceNotification;
    private final List<Recipient> recipients;

    public SourceNotificationRecipient(SourceNotification sourceNotification, List<Recipient> recipients) {
        this.sourceNotification = sourceNotification;
        this.recipients = recipients;
    }

    public SourceNotification getSourceNotification() {
        return sourceNotification;
    }

    public List<Recipient> getRecipients() {
        return recipients;
    }
}
