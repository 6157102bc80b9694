/*
 * Holds the values of one notification audit event as a serializable message element. Each field
 * is read through its getter, and no method of the class changes them.
 */
package com.quabelor.domain.message;

import java.io.Serializable;
import java.util.Date;

/**
 * A notification audit event as carried in a message: the values from which AuditService rebuilds
 * the event to post its callbacks.
 */
public class NotificationAuditEventMessageElement implements Serializable {

    /**
     * A fixed serial version lets an element serialized by one build be read by another while the
     * fields still match; changing it makes earlier serialized elements fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5839127766210834713L;

    /**
     * Primitive, so it reads as 0 when never set, whereas the Long fields read as null.
     */
    private long id;
    private Long orgId;
    private String apAuditEventType;
    private Date auditEventCreationDate;
    private Long eventId;
    private String lastActionUser;
    private String eventStatus;
    private Date eventCreationDate;
    private Long recipientId;
    private Long personId;
    private Long deviceId;
    private Long sourceNotificationId;
    /**
     * Unlike sourceNotificationId, this is primitive, so it can't be null and defaults to 0.
     */
    private long notificationId;
    private String response;
    private String auditMessage;

    public long getId() {
        return id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getApAuditEventType() {
        return apAuditEventType;
    }

    /**
     * Returns the stored Date itself, so a caller that modifies it changes this element too.
     */
    public Date getAuditEventCreationDate() {
        return auditEventCreationDate;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getLastActionUser() {
        return lastActionUser;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public Date getEventCreationDate() {
        return eventCreationDate;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public Long getPersonId() {
        return personId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Long getSourceNotificationId() {
        return sourceNotificationId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public String getResponse() {
        return response;
    }

    public String getAuditMessage() {
        return auditMessage;
    }
}
