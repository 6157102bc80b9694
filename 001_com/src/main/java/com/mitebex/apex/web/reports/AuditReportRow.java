/*
 * Holds one row of an audit report as twenty values fixed at construction; the class has only a
 * constructor and getters, so a row never changes after it is built except through its shared Date
 * object.
 */
package com.mitebex.apex.web.reports;

import com.mitebex.apex.audit.AlarmPointAuditEventType;

import java.util.Date;

public class AuditReportRow {
    private final AlarmPointAuditEventType auditType;
    /**
     * getCreationDate hands back this same Date instance, so a caller that mutates it changes the
     * row as well.
     */
    private final Date creationDate;
    private final String message;
    private final String bindingType;
    private final String bindingSubtype;
    private final String auditRecipientName;
    /**
     * The Long and Integer fields are boxed and may hold null, while initiation and conclusion are
     * primitive booleans and always carry a value.
     */
    private final Long notificationId;
    private final String notificationRecipientName;
    private final Integer escalationLevel;
    private final boolean initiation;
    private final boolean conclusion;
    private final Long recipientId;
    private final Long auditEventId;
    private final Long parentNotificationId;
    private final Long rootNotificationId;
    private final Long organizationId;
    private final String param1;
    private final String param2;
    private final String param3;
    private final String token;

    /**
     * Callers must pass the twenty arguments in exactly this order; many neighbours share a type,
     * such as the three param strings and the run of Long ids, so a swapped pair still compiles
     * and silently lands in the wrong field.
     */
    public AuditReportRow(
            AlarmPointAuditEventType auditType,
            Date creationDate,
            String message,
            String bindingType,
            String bindingSubtype,
            String auditRecipientName,
            Long notificationId,
            String notificationRecipientName,
            Integer escalationLevel,
            boolean initiation,
            boolean conclusion,
            Long recipientId,
            Long auditEventId,
            Long parentNotificationId,
            Long rootNotificationId,
            Long organizationId,
            String param1,
            String param2,
            String param3,
            String token) {
        this.auditType = auditType;
        this.creationDate = creationDate;
        this.message = message;
        this.bindingType = bindingType;
        this.bindingSubtype = bindingSubtype;
        this.notificationId = notificationId;
        this.notificationRecipientName = notificationRecipientName;
        // Assignments follow the field names rather than the parameter order, so
        // auditRecipientName is set here even though it comes before notificationId in the
        // parameter list.
        this.auditRecipientName = auditRecipientName;
        this.escalationLevel = escalationLevel;
        this.initiation = initiation;
        this.conclusion = conclusion;
        this.recipientId = recipientId;
        this.auditEventId = auditEventId;
        this.parentNotificationId = parentNotificationId;
        this.rootNotificationId = rootNotificationId;
        this.organizationId = organizationId;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.token = token;
    }

    /**
     * Returns the value passed to the constructor, which may be null since nothing here checks it.
     */
    public AlarmPointAuditEventType getAuditType() {
        return auditType;
    }

    public String getMessage() {
        return message;
    }

    public String getNotificationRecipientName() {
        return notificationRecipientName;
    }

    public String getAuditRecipientName() {
        return auditRecipientName;
    }

    public String getBindingType() {
        return bindingType;
    }

    public Integer getEscalationLevel() {
        return escalationLevel;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public boolean isInitiation() {
        return initiation;
    }

    public boolean isConclusion() {
        return conclusion;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public Long getAuditEventId() {
        return auditEventId;
    }

    public String getBindingSubtype() {
        return bindingSubtype;
    }

    public Long getParentNotificationId() {
        return parentNotificationId;
    }

    public Long getRootNotificationId() {
        return rootNotificationId;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    /**
     * param1 to param3 are returned exactly as passed in; this class gives them no meaning or
     * formatting.
     */
    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public String getToken() {
        return token;
    }
}
