/*
 * Carries the data needed to build an on-call shift-start reminder: ids, notify and shift dates,
 * status, and the group and company names. The static generatePropertiesMap turns one instance
 * into a string-keyed map, giving each shift boundary both as raw epoch milliseconds and as text
 * formatted in UTC, plus the two names. equals, hashCode and toString all cover the same ten
 * fields, so two instances match only when every field matches.
 */
package com.quabelor.model.oncall;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.quabelor.reb.util.NotificationEventUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.validation.constraints.NotNull;

public class OncallShiftNotificationProperties {

    /**
     * Map keys written by generatePropertiesMap; the first four hold the shift times and the last
     * two hold the names.
     */
    public static final String START_TIME_PROPERTY = ":onCallReminderStartShift:startTime";
    public static final String END_TIME_PROPERTY = ":onCallReminderStartShift:endTime";
    public static final String START_TIME_VALUE_PROPERTY = ":onCallReminderStartShift:startTimeValue";
    public static final String END_TIME_VALUE_PROPERTY = ":onCallReminderStartShift:endTimeValue";
    public static final String COMPANY_NAME_PROPERTY = ":onCallReminderStartShift:companyName";
    public static final String GROUP_NAME_PROPERTY = ":onCallReminderStartShift:groupName";

    public static final String START_TIME_TOKEN = "_START_TIME";
    public static final String END_TIME_TOKEN = "_END_TIME";

    private UUID uuid;

    private long personId;

    private long orgId;

    private long shiftId;

    private Date notifyDate;

    private Date shiftStartDate;

    private Date shiftEndDate;

    public static Map<String, String> generatePropertiesMap(@NotNull OncallShiftNotificationProperties properties) {
        Map<String, String> propsMap = new HashMap<>();
        propsMap.put(START_TIME_VALUE_PROPERTY, Long.toString(properties.getShiftStartDate().getTime()));
        propsMap.put(END_TIME_VALUE_PROPERTY, Long.toString(properties.getShiftEndDate().getTime()));
        propsMap.put(START_TIME_PROPERTY, NotificationEventUtil.formatDateInTimezone(properties.getShiftStartDate().getTime(), TimeZone.getTimeZone("UTC")));
        propsMap.put(END_TIME_PROPERTY, NotificationEventUtil.formatDateInTimezone(properties.getShiftEndDate().getTime(), TimeZone.getTimeZone("UTC")));
        propsMap.put(COMPANY_NAME_PROPERTY, properties.getCompanyName());
        propsMap.put(GROUP_NAME_PROPERTY, properties.getGroupName());
        return propsMap;
    }

    /**
     * New instances start as PENDING, and equals and hashCode compare the status like any other
     * field.
     */
    private OncallShiftNotificationStatus status = OncallShiftNotificationStatus.PENDING;

    private String groupName;

    private String companyName;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check; an
        // instance of a subclass can also match when its fields agree.
        if (o instanceof OncallShiftNotificationProperties) {
            OncallShiftNotificationProperties that = (OncallShiftNotificationProperties) o;
            // Guava's Objects.equal treats two nulls as equal; the long ids are boxed here and
            // compared by value.
            return Objects.equal(this.uuid, that.uuid) &&
                    Objects.equal(this.personId, that.personId) &&
                    Objects.equal(this.orgId, that.orgId) &&
                    Objects.equal(this.shiftId, that.shiftId) &&
                    Objects.equal(this.notifyDate, that.notifyDate) &&
                    Objects.equal(this.shiftStartDate, that.shiftStartDate) &&
                    Objects.equal(this.shiftEndDate, that.shiftEndDate) &&
                    Objects.equal(this.status, that.status) &&
                    Objects.equal(this.groupName, that.groupName) &&
                    Objects.equal(this.companyName, that.companyName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal instances get equal hash codes,
        // as HashMap and HashSet need.
        return Objects.hashCode(uuid, personId, orgId, shiftId, notifyDate, shiftStartDate, shiftEndDate, status, groupName, companyName);
    }

    @Override
    public String toString() {
        // Lists all ten fields in the same order that equals compares them; null fields print as
        // null.
        return MoreObjects.toStringHelper("OncallShiftNotificationProperties")
                .add("uuid", uuid)
                .add("personId", personId)
                .add("orgId", orgId)
                .add("shiftId", shiftId)
                .add("notifyDate", notifyDate)
                .add("shiftStartDate", shiftStartDate)
                .add("shiftEndDate", shiftEndDate)
                .add("status", status)
                .add("groupName", groupName)
                .add("companyName", companyName)
                .toString();
    }
}
