package com.mitebex.apex.services.reportstatus.audit;

/**
 * Enumerated values for the statuses of an individual Audit
 */
public enum AuditType {
    /**
     * Constants tagged EventStatusAuditType are targets of that enum's mapping; the rest are set
     * by the other audit subclasses and DeliveryStatusAuditType.
     */
    EVENT_ANNOTATED,
    EVENT_COMPLETED,   // EventStatusAuditType
    EVENT_CREATED,     // EventStatusAuditType
    EVENT_RESUMED,     // EventStatusAuditType
    EVENT_SUSPENDED,   // EventStatusAuditType
    EVENT_TERMINATED,  // EventStatusAuditType
    NOTIFICATION_DELIVERED,
    NOTIFICATION_ESCALATED,
    NOTIFICATION_FAILED,
    NOTIFICATION_NO_RECIPIENT,
    NOTIFICATION_UNCHANGED,
    RESPONSE_RECEIVED
}
