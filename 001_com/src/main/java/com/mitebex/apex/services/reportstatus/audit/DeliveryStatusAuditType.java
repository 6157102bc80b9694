/*
 * Maps AlarmPointAuditEventType delivery outcomes onto the coarser AuditType groups of delivered,
 * failed or unchanged. Each constant carries one AuditType, fixed when the constant is built. of()
 * finds a constant by name, and NotificationDeliveryStatusAudit reads getAuditType() to set its
 * own audit type.
 */
package com.mitebex.apex.services.reportstatus.audit;

import com.mitebex.apex.audit.AlarmPointAuditEventType;

public enum DeliveryStatusAuditType {
    //--- Delivered
    NOTIFICATION_RESPONSE_PROCESSED(AuditType.NOTIFICATION_DELIVERED),
    LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CONTENT_AND_CALLBACK(AuditType.NOTIFICATION_DELIVERED),
    LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CONTENT(AuditType.NOTIFICATION_DELIVERED),
    LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CALLBACK(AuditType.NOTIFICATION_DELIVERED),
    LIVE_NOTIFICATION_DEVICE_VOICEMAIL_HANG_UP(AuditType.NOTIFICATION_DELIVERED),
    LIVE_NOTIFICATION_DEVICE_DELIVERED(AuditType.NOTIFICATION_DELIVERED),
    LIVE_NOTIFICATION_PROVIDER_DELIVERED(AuditType.NOTIFICATION_DELIVERED),

        //--- Failed
    LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE(AuditType.NOTIFICATION_FAILED),
    LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE_PROVIDER_RESPONDED(AuditType.NOTIFICATION_FAILED),
    LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE_FAX_OR_MODEM_DETECT(AuditType.NOTIFICATION_FAILED),
    LIVE_NOTIFICATION_FAILURE_WITH_ERROR_CODE(AuditType.NOTIFICATION_FAILED),
    LIVE_NOTIFICATION_VOICEMAIL_RETRY(AuditType.NOTIFICATION_FAILED),
    LIVE_NOTIFICATION_CNS_FAILED_DELIVERED(AuditType.NOTIFICATION_FAILED),
    LIVE_NOTIFICATION_CNS_FAILED_DELIVERED_WITH_CODE(AuditType.NOTIFICATION_FAILED),
    CNS_FAILED(AuditType.NOTIFICATION_FAILED),
    DEVICE_NOTIFICATION_PERMANENT_FAILED(AuditType.NOTIFICATION_FAILED),
    PERSON_NO_NOTIFIABLE_DEVICES(AuditType.NOTIFICATION_FAILED),
    PERSON_NO_DEVICES_AFTER_FILTERING(AuditType.NOTIFICATION_FAILED),

    //--- Unchanged
    LIVE_NOTIFICATION_DEVICE_ATTEMPT_DISCONNECT(AuditType.NOTIFICATION_UNCHANGED);

    /**
     * Set only by the constructor. Many constants share one value: for example, CNS_FAILED and
     * PERSON_NO_NOTIFIABLE_DEVICES both give NOTIFICATION_FAILED.
     */
    private AuditType auditType;

    DeliveryStatusAuditType(AuditType auditType) {
        this.auditType = auditType;
    }

    /**
     * Retrieve iterated object of type DeliveryStatusAuditType from the
     * supplied AlarmPointAuditEventType.
     * @param deliveryStatusAuditType An AlarmPointAuditEventType to convert to a specific iterated type.
     * @return iterated DeliveryStatusAuditType instance or NULL if not found.
     */
    public static DeliveryStatusAuditType of(AlarmPointAuditEventType deliveryStatusAuditType) {
        // A null input gives null instead of throwing, so callers must check the result for null.
        if (deliveryStatusAuditType == null) {
            return null;
        }

        try {
            // The match is by exact constant name. Any AlarmPointAuditEventType name with no
            // counterpart here throws, and the catch turns that into null. Renaming a constant
            // here silently breaks its mapping.
            return DeliveryStatusAuditType.valueOf(deliveryStatusAuditType.name());
        } catch (IllegalArgumentException e) {   // no matching iterated value
            return null;
        }
    }

    /**
     *
     * @return the AuditType associated with the iterated value.
     */
    public AuditType getAuditType() {
        return auditType;
    }

}
