/*
 * Holds one row of a B2C audit report: an event id, type, creation date, response text and a map
 * of message data, each set once and exposed through a getter.
 */
package com.mitebex.apex.web.reports;

import com.mitebex.apex.audit.B2CAuditType;

import java.util.Date;
import java.util.Map;

public class B2CAuditReportRow {
    private final long eventId;
    private final B2CAuditType auditType;
    private final Date creationDate;
    private final String response;

    private final Map<String, String> messageData;

    public B2CAuditReportRow(long eventId,
                             Date creationDate,
                             B2CAuditType auditType,
                             String response,
                             Map<String, String> messageData) {
        this.eventId = eventId;
        this.auditType = auditType;
        this.creationDate = creationDate;
        this.response = response;
        // The map is stored by reference, so changes made to it by the caller or through
        // getMessageData show up in this row.
        this.messageData = messageData;
    }

    public B2CAuditType getAuditType() {
        return auditType;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Map<String, String> getMessageData() {
        return messageData;
    }

    public long getEventId() {
        return eventId;
    }

    public String getResponse() {
        return response;
    }
}
