/*
 * Holds the state every audit event shares (type, random UUID, timestamp, organisation, numeric id
 * and insert order) and reports by default that the event is not valid for callbacks or the audit
 * store. Both public constructors assign a fresh UUID and a timestamp. The static default
 * comparator then orders such events by timestamp, breaking ties by id.
 */
package com.mitebex.apex.audit;

import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.foundation.FoundationObject;

import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Base class for auditable events that get created by the system.
 */
public class AuditEventImpl extends FoundationObject implements AuditEvent {

    /**
     * Numeric id; resetId puts it back to 0, and the default comparator uses it only when two
     * timestamps are equal.
     */
    private long id;
    private UUID uuid;
    private AuditEventType type;

    private Date timestamp;
    private Long orgId;
    
    private long insertOrder;
    
    private Date whenCreated; // When the AuditEvent was created.
        
    /**
     * Leaves every field unset, including uuid and timestamp, so such an instance needs
     * setTimestamp before the default comparator can handle it.
     */
    protected AuditEventImpl() {
    }
    
    public AuditEventImpl(AuditEventType type, Long orgId) {
        this.setType(type);
        this.setTimestamp(new Date());
        this.setOrgId(orgId);
        this.setUuid(UUID.randomUUID());
    }

    public AuditEventImpl(AuditEventType type, Date timestamp, Long orgId) {
        this.setType(type);
        // A null timestamp falls back to the current time, so events built by either public
        // constructor always have one.
        this.setTimestamp(timestamp != null ? timestamp : new Date());
        this.setOrgId(orgId);
        this.setUuid(UUID.randomUUID());
    }

	/**
	 * Defaults to false; a subclass must override this to take part in callbacks.
	 */
	@Override
	public boolean isValidForCallbacks() {
		return false;
	}
    
    @Override
    @Nullable
    public CallbackType getCallbackType() {
    	// No callback type, which matches isValidForCallbacks returning false.
    	return null;
    }
    
	@Override
	public boolean isValidForAuditStore() {
		// Defaults to false; a subclass must override this for the event to go to the audit store.
		return false;
	}
		
	@Override
    public AuditEventType getType() {
        return type;
    }
    public void setType(AuditEventType type) {
        this.type = type;
    }

    @Override
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
    
    @Override
    public final Date getTimestamp() {
        return timestamp;
    }
    @Override
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void resetId() {
        setId(0);
    }

	@Override
	public Long getOrgId() {
		return orgId;
	}
	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
    
    /**
     * Comparator based on the "getTimestamp" and then "getId" of the audit event.
     */
    public static Comparator<AuditEvent> getDefaultComparator() {
        return new DefaultAuditEventComparator();
    }
    
    /**
     * Both events must have non-null timestamps, since the comparison calls compareTo on the first
     * one's timestamp.
     */
    public static class DefaultAuditEventComparator implements Comparator<AuditEvent> {
    
        @Override
        public int compare(AuditEvent ae1, AuditEvent ae2) {
            
            /*
             * Order by timestamp first; the ID is only used to break ties
             * where the events have the same timestamp.
             */
            int result = ae1.getTimestamp().compareTo(ae2.getTimestamp());
            if (result != 0) {
                return result; /* not equal, return value */
            } 
            
            // Example: equal timestamps with ids 5 and 9 give -1, so the event with id 5 sorts
            // first.
            if (ae1.getId() < ae2.getId()) {
                return -1;
            }
            else if (ae1.getId() > ae2.getId()) {
                return 1;
            }
            return 0; /* equal */
        }
    }

	public long getInsertOrder() {
		return insertOrder;
	}
	public void setInsertOrder(long insertOrder) {
		this.insertOrder = insertOrder;
	}
}
