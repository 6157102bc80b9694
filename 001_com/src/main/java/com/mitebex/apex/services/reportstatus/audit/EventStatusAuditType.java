package com.mitebex.apex.services.reportstatus.audit;

import com.mitebex.apex.audit.AlarmPointAuditEventType;

/**
 * Class defines the list of AuditTypes that can be associated with an
 * EventStatusAudit class extender. The methods in this class provide
 * mapping capabilities from AlarmPointAuditEventType objects
 * (AlarmPoint) to object of type EventStatusAuditType and ultimately to
 * AuditType objects (Apex).
 *   - EventStatusAuditType is used internally to convert an AlarmPoint audit
 *     event into an Apex AuditType.
 */
public enum EventStatusAuditType {
    /**
     * Constant names must match AlarmPointAuditEventType names, since toAuditType looks them up by
     * name.
     */
    EVENT_COMPLETED(AuditType.EVENT_COMPLETED),
    EVENT_CREATED(AuditType.EVENT_CREATED),
    EVENT_RESUMED(AuditType.EVENT_RESUMED),
    EVENT_SUSPENDED(AuditType.EVENT_SUSPENDED),
    /**
     * Three terminated variants collapse to one EVENT_TERMINATED, so the cause of termination is
     * lost in the AuditType.
     */
    EVENT_TERMINATED_WITH_ERR(AuditType.EVENT_TERMINATED),
    EVENT_TERMINATED_FAIL_FILLCOUNT(AuditType.EVENT_TERMINATED),
    EVENT_TERMINATED(AuditType.EVENT_TERMINATED);

    private final AuditType auditType;

    EventStatusAuditType(AuditType auditType) {
        this.auditType = auditType;
    }

    /**
     * Convert and return an AlarmPointAuditEventType to an Apex AuditType mapping to an associated AlarmPoint AuditEventType.
     *
     * @param eventStatusAuditType AlarmPointAuditEventType enum value (constant list)
     * @return An object of type AuditType
     */
    public static AuditType toAuditType(AlarmPointAuditEventType eventStatusAuditType) {
        // Null input gives null; so does a name with no constant here, such as any delivery type.
        if (eventStatusAuditType == null) {
            return null;
        }
        else {
            try {
                return EventStatusAuditType.valueOf(eventStatusAuditType.name()).auditType;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    public AuditType getAuditType() {
        return auditType;
    }

}
