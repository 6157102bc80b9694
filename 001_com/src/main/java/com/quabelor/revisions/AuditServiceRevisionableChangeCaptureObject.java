package com.quabelor.revisions;

import java.util.UUID;

/**
 * Change capture object that carries its organization and the updating user as UUIDs.
 */
public interface AuditServiceRevisionableChangeCaptureObject extends AuditServiceRevisionableChangeCaptureObjectBase {

    /**
     * The UUID of the organization that this object is associated with.
     */
    UUID getOrgUuid();

    void setOrgUuid(UUID orgUuid);

    UUID getUpdatedByUuid();

    void setUpdatedByUuid(UUID updatedByUuid);
}
