package com.mitebex.apex.services.reportstatus.audit;

import com.mitebex.apex.audit.AlarmPointAuditEventType;

/**
 * EventStatusAudit class extends the abstract Audit
 * class definition.
 *   - Instances of this class are expected to be defined by an AuditType
 *   - Instances of this class are expected to have access to an associated Event (based on an AuditType)
 */
public class EventStatusAudit extends Audit {
    private Event event;

    /**
     * EventStatusAudit constructor
     * @param auditEventType an AlarmPointAuditEventType associated with this audit
     */
    public EventStatusAudit(AlarmPointAuditEventType auditEventType) {
        // An unmapped or null auditEventType gives a null type, which the @NonNull check on
        // Audit's constructor rejects with a NullPointerException.
        super(EventStatusAudit.auditEventTypeToAuditType(auditEventType)
                );
    }

    /**
     * Translating an AlarmPointAuditEventType to an EventStatusAuditType then returning a corresponding AuditType
     * @param auditEventType incoming type
     * @return corresponding AuditType
     */
    private static AuditType auditEventTypeToAuditType(AlarmPointAuditEventType auditEventType){
        // Any failure in the lookup becomes null, so the constructor's non-null check is what
        // reports it.
        try{
            return EventStatusAuditType.toAuditType(auditEventType);
        }
        catch(Exception e){
            return null;
        }
    }

    @Override
    public Event getEvent() {
        return event;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
        this.event = event;
    }

}
