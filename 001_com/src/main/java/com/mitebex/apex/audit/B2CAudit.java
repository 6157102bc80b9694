/*
 * Value holder for one B2C audit entry: type, status, time, organisation, event id, optional
 * response text and a string map of extra data. Only the data map can change after construction,
 * and addData creates a HashMap when none exists. The constructor keeps the given map reference,
 * so addData writes into the caller's map when one was passed in.
 */
package com.mitebex.apex.audit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class B2CAudit {

    private B2CAuditType type;
    private B2CStatus status;
    private Date timestamp;
    private int orgId;
    private long eventId;
    private Map<String, String> data;
    private String response;

    /**
     * Leaves response null; use the other constructor to record one.
     */
    public B2CAudit(B2CAuditType type, B2CStatus status, Date timestamp, int orgId, long eventId, Map<String, String> data) {
        this.type = type;
        this.status = status;
        this.timestamp = timestamp;
        this.orgId = orgId;
        this.eventId = eventId;
        this.data = data;
    }

    public B2CAudit(B2CAuditType type, B2CStatus status, Date timestamp, int orgId, long eventId, String response, Map<String, String> data) {
        this.type = type;
        this.status = status;
        this.timestamp = timestamp;
        this.orgId = orgId;
        this.eventId = eventId;
        this.response = response;
        this.data = data;
    }

    public B2CAuditType getType() {
        return type;
    }

    public B2CStatus getStatus() {
        return status;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public int getOrgId() {
        return orgId;
    }

    public long getEventId() {
        return eventId;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void addData(String name, String value) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(name, value);
    }

    public void addData(String name, int value) {
        if (data == null) {
            data = new HashMap<>();
        }
        // Numbers are stored as decimal text, so a value of 42 is kept as "42".
        data.put(name, Integer.toString(value));
    }

    public void addData(String name, long value) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(name, Long.toString(value));
    }

    public String getResponse() {
        return response;
    }
    
    @Override
    public String toString() {
    	StringBuffer buf = new StringBuffer();
    	
    	// Type and status must be non-null here; a null data map prints as empty, and response,
    	// timestamp and orgId are left out.
    	buf.append(" Event ID: ").append(eventId)
    		.append(" Audit Type: ").append(type.toString())
    		.append(" Audit Status: ").append(status.toString())
    		.append(" Audit Data: ").append(data == null ? "" : data.toString());
    	
    	return buf.toString();
    }
}
