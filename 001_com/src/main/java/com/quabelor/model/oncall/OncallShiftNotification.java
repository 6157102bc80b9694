/*
 * Holds one on-call shift reminder for a person: the ids of the person, group, shift and
 * organization, when to notify, the shift's start and end, and a delivery status. Its identifier
 * comes from the superclass through getUuid, which toString prints alongside the fields. The id
 * fields are primitive longs, so an unset id reads as 0 rather than null, while the three dates
 * stay null until they are set.
 */
package com.quabelor.model.oncall;

import com.google.common.base.MoreObjects;
import com.quabelor.reb.helper.AbstractModelWithRealUUID;

import java.util.Date;

public class OncallShiftNotification extends AbstractModelWithRealUUID {

    private static final long serialVersionUID = 750057097411153455L;

    private long personId;

    private long groupId;

    private long shiftId;

    private long orgId;

    private Date notifyDate;

    private Date shiftStartDate;

    private Date shiftEndDate;

    /**
     * Every new notification starts as PENDING; setStatus replaces it with any value, including
     * null.
     */
    private OncallShiftNotificationStatus status = OncallShiftNotificationStatus.PENDING;

    public OncallShiftNotification() {
        super();
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public Date getNotifyDate() {
        return notifyDate;
    }

    public void setNotifyDate(Date notifyDate) {
        this.notifyDate = notifyDate;
    }

    public Date getShiftStartDate() {
        return shiftStartDate;
    }

    public void setShiftStartDate(Date shiftStartDate) {
        this.shiftStartDate = shiftStartDate;
    }

    public Date getShiftEndDate() {
        return shiftEndDate;
    }

    public void setShiftEndDate(Date shiftEndDate) {
        this.shiftEndDate = shiftEndDate;
    }

    public OncallShiftNotificationStatus getStatus() {
        return status;
    }

    public void setStatus(OncallShiftNotificationStatus status) {
        this.status = status;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    @Override
    public String toString() {
        // Builds a string of the form OncallShiftNotification{uuid=..., personId=..., ...} with
        // Guava's helper, printing null dates or a null status as null.
        return MoreObjects.toStringHelper("OncallShiftNotification")
                .add("uuid", getUuid())
                .add("personId", personId)
                .add("groupId", groupId)
                .add("shiftId", shiftId)
                .add("orgId", orgId)
                .add("notifyDate", notifyDate)
                .add("shiftStartDate", shiftStartDate)
                .add("shiftEndDate", shiftEndDate)
                .add("status", status)
                .toString();
    }

}
