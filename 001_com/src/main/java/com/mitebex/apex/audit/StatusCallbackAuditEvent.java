/*
 * Records a status callback against an event and notification. Constructors chain down to the full
 * one, defaulting the type to REPORT_STATUS and the audit event id to null; deviceId is set only
 * through its setter.
 */
package com.mitebex.apex.audit;

/**
 *
 * Purpose: Audit status call backs.
 */
public class StatusCallbackAuditEvent extends AlarmPointAuditEvent {

    private Long eventId;
    private Long notificationId;
    private Long auditEventId;
    private Long deviceId;

    /**
     * Package-private; leaves the type, org and all ids unset.
     */
    StatusCallbackAuditEvent() {
    }

    /**
     * The superclass receives type and org first; the three ids are then stored as given, null
     * allowed.
     */
    public StatusCallbackAuditEvent(AlarmPointAuditEventType auditEventType, Long eventId, Long notificationId, Long auditEventId, Long orgId) {
        super(auditEventType, orgId);
        this.eventId = eventId;
        this.notificationId = notificationId;
        this.auditEventId = auditEventId;
    }

    public StatusCallbackAuditEvent(Long eventId, Long notificationId, Long auditEventId, Long orgId) {
        // REPORT_STATUS is the default type for callers that do not name one.
        this(AlarmPointAuditEventType.REPORT_STATUS, eventId, notificationId, auditEventId, orgId);
    }

    public StatusCallbackAuditEvent(Long eventId, Long notificationId, Long orgId) {
    	this(eventId, notificationId, null, orgId);
    }

    

    public Long getEventId() {
        return eventId;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public Long getAuditEventId() {
        return auditEventId;
    }

    public void setAuditEventId(Long auditEventId) {
        this.auditEventId = auditEventId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getDeviceId() {
        return deviceId;
    }
    
    
}
