/*
 * Wraps a vacation replacement so data-sync code can read and write it as plain fields, with start
 * and end held as separate date and time strings in the vacationer's preferred time zone. The
 * two-argument constructor turns the replacement's period into those strings, and
 * buildVacationReplacementRange parses them back into a new period. Changing the group can swap
 * the wrapped object between a global and a coverage replacement. In that case the previous object
 * is kept in replacementToDelete, and the name is recomputed when both period dates are set. The
 * vacationer must be set before either conversion runs, because both read its time zone.
 */
package com.mitebex.apex.datasynchronizer.proxyobjects;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacementImpl;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacementImpl;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.apex.services.view.ReplacementService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class ProxyTempReplacementImpl extends AbstractDataSyncProxy {

    /**
     * The wrapped object that nearly every getter and setter reads or writes; setReplacementGroup
     * may replace it with a new instance of the other subtype.
     */
    private VacationReplacement vacationReplacement;

    /**
     * These four strings change only through their setters or the constructor, and they reach the
     * wrapped object only when buildVacationReplacementRange is called.
     */
    private String replacementStartDate; //yyyy/MM/dd
    private String replacementStartTime; //HH:mm
    private String replacementEndDate;   //yyyy/MM/dd
    private String replacementEndTime;   //HH:mm

    /**
     * Set to the previous wrapped object when setReplacementGroup switches subtype; it stays null
     * if no switch ever happened.
     */
    private VacationReplacement replacementToDelete;

    private ReplacementService replacementService;

    /**
     * Starts from an empty global replacement, so the date and time strings stay null until they
     * are set.
     */
    public ProxyTempReplacementImpl(ReplacementService replacementService) {
        this.replacementService = replacementService;
        vacationReplacement = new GlobalVacationReplacementImpl();
    }

    /**
     * The vacationer, its preferred time zone and both period dates must be non-null here. Each
     * instant is split into a date and a time in that zone, so an end at 17:30 in that zone yields
     * the time string "17:30".
     */
    public ProxyTempReplacementImpl(ReplacementService replacementService, VacationReplacement vacationReplacement) {
        this.replacementService = replacementService;
        this.vacationReplacement = vacationReplacement;

        TimeZone tz = getUserToReplace().getPreferredTimezone().getTimeZone();
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        date.setTimeZone(tz);
        time.setTimeZone(tz);

        Date startDate = vacationReplacement.getReplacementPeriod().getStartDate();
        Date endDate = vacationReplacement.getReplacementPeriod().getEndDate();

        this.setReplacementStartDate(date.format(startDate));
        this.setReplacementStartTime(time.format(startDate));
        this.setReplacementEndDate(date.format(endDate));
        this.setReplacementEndTime(time.format(endDate));
    }

    /**
     * Passes the period dates as Date.toString() text, plus the group display name or an empty
     * string for a global replacement. The service returns a name, which is stored on the wrapped
     * object and returned.
     */
    public String assignReplacementName() {
        String groupName = "";

        if (this.getReplacementGroup() != null) {
            groupName = this.getReplacementGroup().getDisplayName();
        }

        String replacementName = replacementService.getNextVacationReplacementName(vacationReplacement.getReplacementPeriod().getStartDate().toString(), vacationReplacement.getReplacementPeriod().getEndDate().toString(), groupName);
        vacationReplacement.setName(replacementName);
        return replacementName;
    }

    /**
     * Joins each date and time with a space and parses the result as "yyyy/MM/dd HH:mm" in the
     * vacationer's zone, throwing ParseException if the text does not match. It installs a new
     * DateRangeImpl and does not rename.
     */
    public void buildVacationReplacementRange() throws ParseException {

        DateRange dr = new DateRangeImpl();
        TimeZone tz = this.getUserToReplace().getPreferredTimezone().getTimeZone();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        sf.setTimeZone(tz);


        Date startDR = sf.parse(this.getReplacementStartDate() + " " + this.getReplacementStartTime());
        Date endDR = sf.parse(this.getReplacementEndDate() + " " + this.getReplacementEndTime());

        dr.setStartDate(startDR);
        dr.setEndDate(endDR);

        vacationReplacement.setReplacementPeriod(dr);
    }

    public String getReplacementName() {
        return vacationReplacement.getName();
    }

    /**
     * Only a CoverageVacationReplacementImpl carries a group; every other subtype reports none.
     */
    public Group getReplacementGroup() {
        if (vacationReplacement instanceof CoverageVacationReplacementImpl) {
            return ((CoverageVacationReplacementImpl) vacationReplacement).getCoverage();
        } else {
            return null;
        }
    }

    /**
     * Handles four cases. A group on a global replacement creates a coverage copy, and the same
     * group does nothing. A different group is set in place, and a null group on a coverage
     * replacement creates a global copy. A null group on a global replacement changes nothing but
     * still triggers renaming.
     */
    public void setReplacementGroup(Group replacementGroup) {
        boolean groupHasChanged = true;

        if (replacementGroup != null) {
            if (getReplacementGroup() == null) {
                replacementToDelete = vacationReplacement;
                CoverageVacationReplacementImpl coverageReplacement = new CoverageVacationReplacementImpl();
                // The new object gets a fresh random UUID and is filled from the old one by
                // copyGlobalVacationReplacmenetDetail.
                coverageReplacement.setUuid(UUID.randomUUID());
                coverageReplacement.setCoverage(replacementGroup);
                copyGlobalVacationReplacmenetDetail(replacementToDelete, coverageReplacement);
                vacationReplacement = coverageReplacement;
            } else if (getReplacementGroup().equals(replacementGroup)) {
                // The group hasn't changed - a redundant call
                groupHasChanged = false;
            } else {
                ((CoverageVacationReplacement) vacationReplacement).setCoverage(replacementGroup);
            }
        } else {
            if (getReplacementGroup() != null) {
                replacementToDelete = vacationReplacement;
                GlobalVacationReplacementImpl globalReplacement = new GlobalVacationReplacementImpl();
                globalReplacement.setUuid(UUID.randomUUID());
                copyGlobalVacationReplacmenetDetail(replacementToDelete, globalReplacement);
                vacationReplacement = globalReplacement;
            }
        }

        // If date set, update replacement name
        if (groupHasChanged && vacationReplacement.getReplacementPeriod().getStartDate() != null &&
                vacationReplacement.getReplacementPeriod().getEndDate() != null) {
            assignReplacementName();
        }
    }

    /**
     * Copies replacement user, vacationer, period, external key, ownership flag and last sync
     * date; name, UUID and id are not copied.
     */
    private void copyGlobalVacationReplacmenetDetail(VacationReplacement from, VacationReplacement to) {
        to.setReplacement(from.getReplacement());
        to.setVacationer(from.getVacationer());
        to.setReplacementPeriod(from.getReplacementPeriod());
        to.setExternalKey(from.getExternalKey());
        to.setExternallyOwned(from.isExternallyOwned());
        to.setLastSyncDate(from.getLastSyncDate());
    }

    public VacationReplacement getReplacementToDelete() {
        return replacementToDelete;
    }

    public Person getUserToReplace() {
        return vacationReplacement.getVacationer();
    }

    public void setUserToReplace(Person userToReplace) {
        vacationReplacement.setVacationer(userToReplace);
    }

    public Person getReplacementUser() {
        return vacationReplacement.getReplacement();
    }

    public void setReplacementUser(Person replacementUser) {
        vacationReplacement.setReplacement(replacementUser);
    }

    public String getReplacementStartDate() {
        return replacementStartDate;
    }

    public void setReplacementStartDate(String replacementStartDate) {
        this.replacementStartDate = replacementStartDate;
    }

    public String getReplacementStartTime() {
        return replacementStartTime;
    }

    public void setReplacementStartTime(String replacementStartTime) {
        this.replacementStartTime = replacementStartTime;
    }

    public String getReplacementEndDate() {
        return replacementEndDate;
    }

    public void setReplacementEndDate(String replacementEndDate) {
        this.replacementEndDate = replacementEndDate;
    }

    public String getReplacementEndTime() {
        return replacementEndTime;
    }

    public void setReplacementEndTime(String replacementEndTime) {
        this.replacementEndTime = replacementEndTime;
    }

    public VacationReplacement getVacationReplacement() {
        return vacationReplacement;
    }

    public String getExternalKey() {
        return vacationReplacement.getExternalKey();
    }

    public void setExternalKey(String externalKey) {
        vacationReplacement.setExternalKey(externalKey);
    }

    public boolean isExternallyOwned() {
        return vacationReplacement.isExternallyOwned();
    }

    public void setExternallyOwned(boolean externallyOwned) {
        vacationReplacement.setExternallyOwned(externallyOwned);
    }

    public Date getLastSyncDate() {
        return vacationReplacement.getLastSyncDate();
    }

    public void setLastSyncDate(Date lastSyncDate) {
        vacationReplacement.setLastSyncDate(lastSyncDate);
    }

    /**
     * Treats an id of 0 on the wrapped object as not yet stored.
     */
    public boolean isNew() {
        return vacationReplacement.getId() == 0;
    }

    @Override
    public long getId() {
        return vacationReplacement.getId();
    }
}
