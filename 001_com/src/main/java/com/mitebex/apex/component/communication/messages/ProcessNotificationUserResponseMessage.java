/*
 * Builds a copy of a notification response marked RECEIVED_RESPONSE, grouped per event as
 * "EvtRes-" followed by the event id.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.model.notifications.NotificationEventStatus;

public class ProcessNotificationUserResponseMessage extends ProcessNotificationResponseMessage {
    public ProcessNotificationUserResponseMessage(ProcessNotificationResponseMessage message) {
        // Called first because setStatus assigns a priority; the copied priority further down then
        // overrides the CRITICAL set here.
        setStatus(NotificationEventStatus.RECEIVED_RESPONSE);
        setAuditEventType(message.getAuditEventType());
        setEventId(message.getEventId());
        setTargetNotificationId(message.getTargetNotificationId());
        // The audit token list is shared with the source, whereas the tokens below are appended
        // into this message's own list.
        setAuditEventTokens(message.getAuditEventTokens());
        setComponentType(message.getComponentType());
        setMessage(message.getMessage());
        setNodeName(message.getNodeName());
        setNodeId(message.getNodeId());
        setResponseTime(message.getResponseTime());
        setSerialNumber(message.getSerialNumber());
        setAttemptTime(message.getAttemptTime());
        setCompanyName(message.getCompanyName());
        setConsumerDeliveryLimit(message.getConsumerDeliveryLimit());
        setCreatedTime(message.getCreatedTime());
        setOrgId(message.getOrgId());
        setPriority(message.getPriority());
        setTimeToLive(message.getTimeToLive());
        setTransient(message.isTransient());
        setTokens(message.getTokens());
        // Clones the source commodity instead of sharing it, replacing the empty commodity created
        // by the field initializer.
        notificationCommodity = message.getNotificationCommodity().clone();
    }

    @Override
    public String getComponentMessageGroup() {
        // Event id 42 gives "EvtRes-42"; an id of 0 or below gives null.
        return getEventId() <= 0 ? null : "EvtRes-" + getEventId();
    }
}
