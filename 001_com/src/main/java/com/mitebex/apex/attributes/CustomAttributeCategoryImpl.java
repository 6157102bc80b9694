/*
 * Concrete category that adds synchronisation data (external key, ownership flag and last sync
 * time) to the shared category behaviour and implements the revision-capture interface. Attribute
 * handling, the 100-character name cap and name ordering all come from AttributeCategoryImpl.
 */
package com.mitebex.apex.attributes;

import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.sql.Timestamp;
import java.util.UUID;

public class CustomAttributeCategoryImpl 
    extends AttributeCategoryImpl 
    implements CustomAttributeCategory, AuditServiceRevisionableChangeCaptureObject {

    private static final long serialVersionUID = -9216764770365732113L;
    private String externalKey;
    private boolean externallyOwned;
    private Timestamp lastSyncDate;
    /**
     * These UUID fields and their accessors are declared again here, so the getters and setters
     * below read and write this class's own copies rather than the base class's private fields.
     */
    private UUID orgUuid;
    private UUID updatedByUuid;
    
    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    public boolean isExternallyOwned() {
        return externallyOwned;
    }

    public void setExternallyOwned(boolean externallyOwned) {
        this.externallyOwned = externallyOwned;
    }

    public Timestamp getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(Timestamp lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }
    
    /**
     * An id of 0 is treated as new, the same rule as AttributeImpl.isNew.
     */
    public boolean isNew() {
        return getId() == 0;
    }

    public UUID getOrgUuid() {
        return orgUuid;
    }

    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }
}
