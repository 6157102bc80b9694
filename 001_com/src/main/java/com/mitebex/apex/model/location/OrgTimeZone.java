/*
 * Links an organization to one TimeZone and carries the org and updater UUIDs that the audit
 * change-capture interface reads and writes. There are two orderings: compareTo uses the
 * TimeZone's own ordering, and the default comparator sorts by time zone name, ignoring case.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.foundation.type.Cacheable;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Comparator;
import java.util.UUID;

/**
 * The currently supported time zone of this organization
 */
public class OrgTimeZone extends AlarmPointModelObject implements Comparable<OrgTimeZone>, Cloneable, Cacheable, AuditServiceRevisionableChangeCaptureObject {

    private static final long serialVersionUID = 269485704383677044L;
    private Organization organization;
    private TimeZone timeZone;

    private UUID orgUuid;
    private UUID updatedByUuid;

    public Organization getOrganization() {
        return this.organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String getName() {
        // Null-safe: an unset time zone yields a null name.
        if (getTimeZone() != null) {
            return getTimeZone().getName();
        }
        return null;
    }

    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgTimeZone.class;
    }

    public int compareTo(OrgTimeZone o) {
        // Both time zones must be non-null.
        return this.getTimeZone().compareTo(o.getTimeZone());
    }

    public OrgTimeZone clone() throws CloneNotSupportedException {
        // Builds a new object sharing the same organization and time zone references; the audit
        // UUIDs and any inherited fields are not copied.
        OrgTimeZone tz = new OrgTimeZone();
        tz.setOrganization(this.getOrganization());
        tz.setTimeZone(this.getTimeZone());
        return tz;
    }

    /**
     * Method required by AuditServiceRevisionableChangeCaptureObject
     */
    @Override
    public UUID getOrgUuid() {
        return orgUuid;
    }

    /**
     * Method required by AuditServiceRevisionableChangeCaptureObject
     */
    @Override
    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    /**
     * Method required by AuditServiceRevisionableChangeCaptureObject
     */
    @Override
    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    /**
     * Method required by AuditServiceRevisionableChangeCaptureObject
     */
    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }

    public static Comparator<OrgTimeZone> getDefaultComparator() {
        // Returns a new comparator on each call.
        return new DefaultOrgTimeZoneComparator();
    }

    public static class DefaultOrgTimeZoneComparator implements Comparator<OrgTimeZone> {

        @Override
        public int compare(OrgTimeZone orgTimeZone1, OrgTimeZone orgTimeZone2) {
            // Needs both time zones and their names to be non-null.
            return orgTimeZone1.getTimeZone().getName().compareToIgnoreCase(orgTimeZone2.getTimeZone().getName());
        }
    }
}
