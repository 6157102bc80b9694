/*
 * Holds one scheduled shift of a user as a mutable bean, with Lombok-generated accessors and value
 * equality and a text form over all eight fields. The nested comparator orders shifts by start
 * date, then end date, team name, shift name, the temporary-replacement flag and its text. At each
 * step it places nulls last and returns the first non-zero result.
 */
package com.quabelor.reb.client.user;

import com.google.common.base.MoreObjects;
import lombok.Getter;
import lombok.Setter;

import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

/**
 * Represents a shift that a user is scheduled for.
 *
 */
@Getter
@Setter
public class UserScheduleShift {

    private Date startDate;
    private Date endDate;
    private String shiftName;
    private Long shiftId;
    private String teamName;
    private Boolean onCall;
    private Boolean temporaryReplacement;
    private String temporaryReplacementString;

    /**
     * Two shifts are equal only when their classes match exactly and every field is equal,
     * including both nullable Boolean flags, so a subclass instance never equals a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserScheduleShift that = (UserScheduleShift) o;
        return Objects.equals(startDate, that.startDate) && Objects.equals(endDate, that.endDate)
                && Objects.equals(shiftName, that.shiftName) && Objects.equals(shiftId, that.shiftId)
                && Objects.equals(teamName, that.teamName) && Objects.equals(onCall, that.onCall)
                && Objects.equals(temporaryReplacement, that.temporaryReplacement)
                && Objects.equals(temporaryReplacementString, that.temporaryReplacementString);
    }

    /**
     * Hashes the same eight fields that equals compares, so equal shifts always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(startDate, endDate, shiftName, shiftId, teamName, onCall, temporaryReplacement,
                temporaryReplacementString);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("UserScheduleShift").add("startDate", startDate).add("endDate", endDate)
                .add("shiftName", shiftName).add("shiftId", shiftId).add("teamName", teamName).add("onCall", onCall)
                .add("temporaryReplacement", temporaryReplacement)
                .add("temporaryReplacementString", temporaryReplacementString).toString();
    }

    /**
     * onCall and shiftId are never consulted, so two shifts that differ only in those fields
     * compare as 0 here even though equals calls them different.
     */
    public static class ScheduledShiftComparator implements Comparator<UserScheduleShift> {

        @Override
        public int compare(UserScheduleShift shift1, UserScheduleShift shift2) {
            // A null shift is rejected outright, unlike a null field inside a shift, which is
            // sorted last.
            if (shift1 == null || shift2 == null) {
                throw new NullPointerException("ScheduledShiftDto cannot be null");
            }

            int i;
            // Example: two shifts with the same start date where one end date is null; compareDate
            // returns 1 for the null side, so that shift sorts after the one with an end date.
            if ((i = compareDate(shift1.getStartDate(), shift2.getStartDate())) != 0)
                return i;
            if ((i = compareDate(shift1.getEndDate(), shift2.getEndDate())) != 0) return i;
            if ((i = compareString(shift1.getTeamName(), shift2.getTeamName())) != 0) return i;
            if ((i = compareString(shift1.getShiftName(), shift2.getShiftName())) != 0) return i;
            if ((i = compareBool(shift1.getTemporaryReplacement(), shift2.getTemporaryReplacement())) != 0)
                return i;
            if ((i = compareString(shift1.getTemporaryReplacementString(), shift2.getTemporaryReplacementString())) != 0)
                return i;
            return 0;
        }

        /**
         * Null sorts after any value and two nulls tie; otherwise Boolean ordering puts false
         * before true.
         */
        private int compareBool(Boolean tr1, Boolean tr2) {
            if (tr1 == null) {
                return tr2 == null ? 0 : 1;
            } else {
                return tr2 == null ? -1 : tr1.compareTo(tr2);
            }
        }

        private int compareDate(Date date1, Date date2) {
            if (date1 == null) {
                return date2 == null ? 0 : 1;
            } else {
                return date2 == null ? -1 : date1.compareTo(date2);
            }
        }

        /**
         * Same null-last rule as compareBool; non-null strings compare by char value, so case
         * matters ("Z" sorts before "a").
         */
        private int compareString(String str1, String str2) {
            if (str1 == null) {
                return str2 == null ? 0 : 1;
            } else {
                return str2 == null ? -1 : str1.compareTo(str2);
            }
        }
    }
}
