/*
 * Adds an organization UUID and an updated-by UUID to the base object and exposes them through the
 * accessors the revision change-capture interface requires. Nothing validates or derives either
 * value, so each stays null until a caller sets it.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.AlarmPointObject;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.UUID;

public abstract class AbstractAuditServiceRevisionable
        extends AlarmPointObject
        implements AuditServiceRevisionableChangeCaptureObject
{

    private UUID orgUuid;
    private UUID updatedByUuid;

    @Override
    public UUID getOrgUuid()
    {
        return this.orgUuid;
    }

    @Override
    public void setOrgUuid(UUID orgUuid)
    {
        this.orgUuid = orgUuid;
    }

    @Override
    public UUID getUpdatedByUuid()
    {
        return this.updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(UUID updatedByUuid)
    {
        this.updatedByUuid = updatedByUuid;
    }
}
