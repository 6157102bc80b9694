/*
 * A serializable bean recording that an organization's event reached a commit point type at a
 * timestamp. It holds the event and organization as numeric ids and checks no value.
 */
package com.mitebex.apex.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A point an event's processing reached (its commit point type) and when it reached it.
 */
public class CommitPoint implements Serializable {

    private static final long serialVersionUID = 913174494019090956L;

    /**
     * Ids rather than objects, so the event and organization are not loaded with the commit point.
     */
    private long eventId;
    private long orgId;
    private CommitPointType type;
    /**
     * Set by the caller; nothing here fills in the current time.
     */
    private Date timestamp;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public CommitPointType getType() {
        return type;
    }

    public void setType(CommitPointType type) {
        this.type = type;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
