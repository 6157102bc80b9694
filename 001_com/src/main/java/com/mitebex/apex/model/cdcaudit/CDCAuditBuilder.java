/*
 * Collects the fields of a CDCAudit step by step and assembles the record in build(). newInstance
 * takes the record UUID, audit type and creation date up front. Each chained setter stores one
 * optional value and returns the same builder. build() hands type and date to the package-private
 * CDCAudit constructor, then copies the UUID and every optional field across through the record's
 * setters. The builder keeps its state after build(), so it can be built from again.
 */
package com.mitebex.apex.model.cdcaudit;

import java.util.Date;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Final with a private constructor, so newInstance is the only way to obtain a builder.
 */
public final class CDCAuditBuilder {

    /**
     * Record UUID, applied in build() through the setter inherited by CDCAudit rather than through
     * its constructor.
     */
    private UUID uuid;
    private UUID orgUuid;
    private UUID updatedByUuid;
    private String auditType;
    private Date creationDate;
    
    /**
     * Optional fields stay null unless their setter is called; calling the same setter again
     * replaces the earlier value.
     */
    private UUID eventUuid;
    private UUID personUuid;
    private UUID deviceUuid;
    private UUID eventAnnotationUuid;
    private UUID notificationUuid;
    private UUID responseUuid;
    private UUID vendorResponseUuid;
    private UUID groupUuid;
    private UUID shiftUuid;
    private UUID tempAbsenceUuid;
    private UUID roleUuid;
    private UUID formUuid;
    private UUID planUuid;
    private UUID siteUuid;
    private UUID functionUuid;
    private UUID holidayUuid;
    private UUID recipientUuid;

    private CDCAuditBuilder(UUID uuid, String auditType, Date creationDate) {
        this.uuid = uuid;
        this.auditType = auditType;
        this.creationDate = creationDate;
    }

    public static CDCAuditBuilder newInstance(@Nonnull UUID uuid, @Nonnull String auditType, @Nonnull Date createdDate) {
        return new CDCAuditBuilder(uuid, auditType, createdDate);
    }

    /**
     * Every setter returns this so calls chain, e.g. newInstance(id, type,
     * date).setOrgUuid(org).setEventUuid(ev).build().
     */
    public CDCAuditBuilder setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
        return this;
    }

    public CDCAuditBuilder setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
        return this;
    }

    public CDCAuditBuilder setEventUuid(UUID eventUuid) {
        this.eventUuid = eventUuid;
        return this;
    }

    public CDCAuditBuilder setPersonUuid(UUID personUuid) {
        this.personUuid = personUuid;
        return this;
    }
    
    public CDCAuditBuilder setDeviceUuid(UUID deviceUuid) {
        this.deviceUuid = deviceUuid;
        return this;
    }
    
    public CDCAuditBuilder setEventAnnotationUuid(UUID eventAnnotationUuid) {
        this.eventAnnotationUuid = eventAnnotationUuid;
        return this;
    }

    public CDCAuditBuilder setNotificationUuid(UUID notificationUuid) {
        this.notificationUuid = notificationUuid;
        return this;
    }

    public CDCAuditBuilder setResponseUuid(UUID responseUuid) {
        this.responseUuid = responseUuid;
        return this;
    }

    public CDCAuditBuilder setVendorResponseUuid(UUID vendorResponseUuid) {
        this.vendorResponseUuid = vendorResponseUuid;
        return this;
    }
    
    public CDCAuditBuilder setGroupUuid(UUID groupUuid) {
        this.groupUuid = groupUuid;
        return this;
    }
    
    public CDCAuditBuilder setShiftUuid(UUID shiftUuid) {
        this.shiftUuid = shiftUuid;
        return this;
    }
    
    public CDCAuditBuilder setTempAbsenceUuid(UUID tempAbsenceUuid) {
        this.tempAbsenceUuid = tempAbsenceUuid;
        return this;
    }
    
    public CDCAuditBuilder setRoleUuid(UUID roleUuid) {
        this.roleUuid = roleUuid;
        return this;
    }
    
    public CDCAuditBuilder setFormUuid(UUID formUuid) {
        this.formUuid = formUuid;
        return this;
    }
    
    public CDCAuditBuilder setPlanUuid(UUID planUuid) {
        this.planUuid = planUuid;
        return this;
    }

    public CDCAuditBuilder setSiteUuid(UUID siteUuid) {
        this.siteUuid = siteUuid;
        return this;
    }

    public CDCAuditBuilder setFunctionUuid(UUID functionUuid) {
        this.functionUuid = functionUuid;
        return this;
    }
    
    public CDCAuditBuilder setHolidayUuid(UUID holidayUuid) {
        this.holidayUuid = holidayUuid;
        return this;
    }
    
    public CDCAuditBuilder setRecipientUuid(UUID recipientUuid) {
        this.recipientUuid = recipientUuid;
        return this;
    }
    
    /**
     * Creates a new record on every call from the builder's current values. Two builds from one
     * builder give separate records holding the same Date object and equal UUIDs, and setters
     * called after a build affect only later builds.
     */
    public CDCAudit build() {
        CDCAudit audit = new CDCAudit(auditType, creationDate);
        // Set after construction because the constructor takes only type and date; the setter
        // comes from the model base class.
        audit.setUuid(uuid);
        audit.setOrgUuid(orgUuid);
        audit.setUpdatedByUuid(updatedByUuid);
        audit.setEventUuid(eventUuid);
        audit.setPersonUuid(personUuid);
        audit.setDeviceUuid(deviceUuid);
        audit.setEventAnnotationUuid(eventAnnotationUuid);
        audit.setNotificationUuid(notificationUuid);
        audit.setResponseUuid(responseUuid);
        audit.setVendorResponseUuid(vendorResponseUuid);
        audit.setGroupUuid(groupUuid);
        audit.setShiftUuid(shiftUuid);
        audit.setTempAbsenceUuid(tempAbsenceUuid);
        audit.setRoleUuid(roleUuid);
        audit.setFormUuid(formUuid);
        audit.setPlanUuid(planUuid);
        audit.setSiteUuid(siteUuid);
        audit.setFunctionUuid(functionUuid);
        audit.setHolidayUuid(holidayUuid);
        audit.setRecipientUuid(recipientUuid);
        return audit;
    }

}
