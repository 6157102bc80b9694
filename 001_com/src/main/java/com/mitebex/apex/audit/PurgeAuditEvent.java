/*
 * Records a purge of data, who started it and which PurgeType applied. Both public constructors
 * mark the base type WEB and set an audit type, UNDEFINED when none is given; toString reports
 * only initiator and purge type.
 */
package com.mitebex.apex.audit;

/**
 * This class represents an audit event that tracks when a purge is audited.
 * 
 */
public class PurgeAuditEvent extends AlarmPointAuditEvent {

    private PurgeType purgeType;
    private String    initiator;

    /**
     * Package-private; skips the WEB type and UNDEFINED default the public constructors set.
     */
    PurgeAuditEvent() {
    }

    public PurgeAuditEvent(Long orgId) {
        super(orgId);
        super.setType(AuditEventType.WEB);
        setApAuditEventType(AlarmPointAuditEventType.UNDEFINED);
    }

    public PurgeAuditEvent(AlarmPointAuditEventType eventType, Long orgId) {
        super(orgId);
        super.setType(AuditEventType.WEB);
        setApAuditEventType(eventType);
    }

    public PurgeType getPurgeType() {
        return purgeType;
    }

    public void setPurgeType(PurgeType purgeType) {
        this.purgeType = purgeType;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Unset values print as null, e.g. "null - null"; initiator admin with
        // DELETE_ALL_RUNTIME_DATA gives "admin - DELETE_ALL_RUNTIME_DATA".
        buf.append(initiator);
        buf.append(" - ");
        buf.append(purgeType);
        return buf.toString();
    }
    
}
