/*
 * Holiday kept at organization level, recording the organization it belongs to. getType always
 * reports ORG, whatever type was set or copied.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureChildObject;

import java.util.UUID;

/**
 * Holiday that can be applied to AlarmPoint as an Organization
 */
public class OrgHoliday extends AbstractHoliday implements AuditServiceRevisionableChangeCaptureChildObject {
    private static final long serialVersionUID = -3864537961047356177L;
    private UUID orgUuid;

    public OrgHoliday() {
        super();
        setType(HolidayType.ORG);
    }

    /**
     * Copies from any Holiday without setting the type. getType still reports ORG because it is
     * overridden, so clone keeps that type.
     */
    public OrgHoliday(final Holiday holiday) {
        copy(holiday);
    }

    @Override
    public HolidayType getType() {
        return HolidayType.ORG;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgHoliday.class;
    }

    @Override
    public DateRule clone() throws CloneNotSupportedException {
        return new OrgHoliday(this);
    }

    /**
     * The organization id is held in this class's own field, overriding the inherited accessor
     * pair.
     */
    @Override
    public UUID getOrgUuid() {
        return orgUuid;
    }

    @Override
    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }
}
