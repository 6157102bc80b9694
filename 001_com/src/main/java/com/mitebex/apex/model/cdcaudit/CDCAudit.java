/*
 * Holds one change-data-capture audit record. Its required part is a type and a creation date. The
 * org and updating-user UUIDs are exposed through the revisionable interface, and a set of
 * optional UUIDs links the record to related objects for searches. Records are made by
 * CDCAuditBuilder in the same package, which passes type and date to the package-private
 * constructor and fills the other fields through package-private setters. Code outside this
 * package can therefore read every value but can change only the org and updating-user UUIDs. The
 * record's own UUID comes from the inherited model base, and toString prints it along with every
 * field.
 */
package com.mitebex.apex.model.cdcaudit;

import com.quabelor.reb.helper.AbstractModelWithRealUUID;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Date;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Model class for change data capture audit records. The required fields are the audit type
 * and creation date; the optional fields can be used to log relationships for more oriented searching.
 */
public class CDCAudit extends AbstractModelWithRealUUID implements AuditServiceRevisionableChangeCaptureObject {
    
	/**
	 * Fixed serialization version; if it is changed, instances serialized under the old value no
	 * longer deserialize.
	 */
	private static final long serialVersionUID = -3950216126456506311L;

	/**
	 * The org and updating-user fields are the only ones with public setters, because those
	 * setters implement the interface methods.
	 */
	private UUID orgUuid;
	private UUID updatedByUuid;
	private String auditType;
    private Date creationDate;
    
    /**
     * Optional links to related objects: each stays null unless the builder sets it, and any
     * combination may be present on one record.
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
	
	private CDCAudit() {}

	CDCAudit(@Nonnull String auditType, @Nonnull Date creationDate) {
		this.auditType = auditType;
		this.creationDate = creationDate;
	}

	@Override
	public UUID getOrgUuid() {
		return orgUuid;
	}
	
	/**
	 * Public because the interface requires it, so any holder of a built record can reassign its
	 * organization.
	 */
	@Override
	public void setOrgUuid(UUID orgUuid) {
		this.orgUuid = orgUuid;
	}
	
    @Override
    public UUID getUpdatedByUuid() {
    	return updatedByUuid;
    }
    
    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
    	this.updatedByUuid = updatedByUuid;
    }

	public String getAuditType() {
		return auditType;
	}

    /**
     * Package-private like the link setters below, so once a record leaves the builder, only
     * same-package code can change its type or date.
     */
    void setAuditType(String auditType) {
		this.auditType = auditType;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}

	void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public UUID getEventUuid() {
        return eventUuid;
    }

    void setEventUuid(UUID eventUuid) {
        this.eventUuid = eventUuid;
    }

    public UUID getPersonUuid() {
        return personUuid;
    }

    void setPersonUuid(UUID personUuid) {
        this.personUuid = personUuid;
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }

    void setDeviceUuid(UUID deviceUuid) {
        this.deviceUuid = deviceUuid;
    }
    
    public UUID getEventAnnotationUuid() {
        return eventAnnotationUuid;
    }

    void setEventAnnotationUuid(UUID eventAnnotationUuid) {
        this.eventAnnotationUuid = eventAnnotationUuid;
    }

    public UUID getNotificationUuid() {
        return notificationUuid;
    }

    void setNotificationUuid(UUID notificationUuid) {
        this.notificationUuid = notificationUuid;
    }

    public UUID getResponseUuid() {
        return responseUuid;
    }

    void setResponseUuid(UUID responseUuid) {
        this.responseUuid = responseUuid;
    }

    public UUID getVendorResponseUuid() {
        return vendorResponseUuid;
    }

    void setVendorResponseUuid(UUID vendorResponseUuid) {
        this.vendorResponseUuid = vendorResponseUuid;
    }
    
    public UUID getGroupUuid() {
        return groupUuid;
    }

    void setGroupUuid(UUID groupUuid) {
        this.groupUuid = groupUuid;
    }
    
    public UUID getShiftUuid() {
        return shiftUuid;
    }

    void setShiftUuid(UUID shiftUuid) {
        this.shiftUuid = shiftUuid;
    }
    
    public UUID getTempAbsenceUuid() {
        return tempAbsenceUuid;
    }

    void setTempAbsenceUuid(UUID tempAbsenceUuid) {
        this.tempAbsenceUuid = tempAbsenceUuid;
    }
    
    public UUID getRoleUuid() {
        return roleUuid;
    }

    void setRoleUuid(UUID roleUuid) {
        this.roleUuid = roleUuid;
    }
    
    public UUID getFormUuid() {
        return formUuid;
    }

    void setFormUuid(UUID formUuid) {
        this.formUuid = formUuid;
    }

    public UUID getPlanUuid() {
        return planUuid;
    }

    void setPlanUuid(UUID planUuid) {
        this.planUuid = planUuid;
    }

    public UUID getSiteUuid() {
        return siteUuid;
    }

    void setSiteUuid(UUID siteUuid) {
        this.siteUuid = siteUuid;
    }

    public UUID getFunctionUuid() {
        return functionUuid;
    }

    void setFunctionUuid(UUID functionUuid) {
        this.functionUuid = functionUuid;
    }
    
    public UUID getHolidayUuid() {
        return holidayUuid;
    }
    
    void setHolidayUuid(UUID holidayUuid) {
        this.holidayUuid = holidayUuid;
    }
    
    public UUID getRecipientUuid() {
        return recipientUuid;
    }
    
    void setRecipientUuid(UUID recipientUuid) {
        this.recipientUuid = recipientUuid;
    }
	
	/**
	 * Fields are joined in declaration order, with the inherited UUID labeled audit_uuid. Only
	 * auditType is quoted, unset links print as null, and the text ends with a space after the
	 * closing brace.
	 */
	@Override
	public String toString() {
		return "CDCAudit{" +
				"audit_uuid=" + getUuid() +
				", orgUuid=" + orgUuid +
				", updatedByUuid=" + updatedByUuid +
				", auditType='" + auditType + '\'' +
				", creationDate=" + creationDate +
				", eventUuid=" + eventUuid +
                ", personUuid=" + personUuid +
                ", deviceUuid=" + deviceUuid +
                ", eventAnnotationUuid=" + eventAnnotationUuid +
				", notificationUuid=" + notificationUuid +
                ", responseUuid=" + responseUuid +
                ", vendorResponseUuid=" + vendorResponseUuid + 
                ", groupUuid=" + groupUuid + 
                ", shiftUuid=" + shiftUuid +
                ", tempAbsenceUuid=" + tempAbsenceUuid + 
                ", roleUuid=" + roleUuid +
                ", formUuid=" + formUuid +
                ", planUuid=" + planUuid +
                ", siteUuid=" + siteUuid +
                ", functionUuid=" + functionUuid +
                ", holidayUuid=" + holidayUuid +
                ", recipientUuid=" + recipientUuid +
				"} ";
	}

}
