package com.mitebex.apex.datasynchronizer.proxyobjects;

import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidActionException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidHHmmException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidyyyyMMddException;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.HolidayContainer;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The ProxyHolidayScheduleImpl class maps the CoverageTimeframeImpl
 * with a HolidayContainer object to a flat proxy object.
 * 
 * This allows the model object to have more than just a HolidayContainer.
 */
public class ProxyHolidayScheduleImpl extends AbstractCoverageTimeframeProxy {

    /**
     * Message used as part of an AlarmPointInvalidActionException
     */
    private static final String BAD_GROUP_FOR_HOLIDAYS = "A Holiday-only Schedule cannot be creaed for a Group without a Site.";

    /**
     * Default constructor
     */
    public ProxyHolidayScheduleImpl() {
        this.setSchedule(new CoverageTimeframeImpl());
        this.getSchedule().addIncludeRule(new HolidayContainer());
    }

    /**
     * Constructor using existing model data to initialize the internal state of this object
     * 
     * @param schedule
     */
    public ProxyHolidayScheduleImpl(CoverageTimeframeImpl schedule) {
        // A one-time schedule has no recurring part, so it cannot carry the holiday container this
        // proxy maps.
        if (schedule.isOneTimeSchedule()) {
            // the model object does not have a recurring pattern
            throw new AlarmPointBadModelObjectException("Only a Schedule with one holiday container is supported.");
        }
        this.setSchedule(schedule);
        HolidayContainer objectHolidayContainer = this.getObjectHolidayContainer();
        // getObjectHolidayContainer throws on more than one container; this check covers the case
        // of none.
        if (objectHolidayContainer == null) {
            throw new AlarmPointBadModelObjectException("Only a Schedule with one holiday container is supported.");
        }
        this.retrieveInternalState();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.datasynchronizer.proxyobjects.AbstractCoverageTimeframeProxy#buildSchedule()
     */
    @Override
    public void buildSchedule() {
        // Set Schedule level properties from the Group
        Group owner = this.getOwningGroup();
        if (owner == null) {
            throw new AlarmPointBadModelObjectException("Cannot build Schedule that has no owner.");
        }
        // The owner must carry a time zone; it is used both for parsing the proxy text and for the
        // container itself.
        TimeZone objectTimeZone = owner.getTimezone().getTimeZone();

        HolidayContainer holidayContainer = this.getObjectHolidayContainer();
        holidayContainer.setTimeZone(owner.getTimezone().getTimeZone());

        // Set start date and time properties
        this.setInitialShiftToObject(holidayContainer, objectTimeZone);

        // Set recurrence end
        this.setRecurrenceEndToObject(holidayContainer, objectTimeZone);

        // Move proxy level data to model object
        this.getSchedule().setTimeZone(owner.getTimezone());
        // The site is copied from the owner; setOwningGroup only accepts a group that has a site,
        // so it is normally not null here.
        this.getSchedule().setSite(owner.getSite());
    }

    /**
     * Sets the initial shift (start date, start time, duration) to the holiday container
     * 
     * @param holidayContainer
     * @param objectTimeZone
     */
    protected void setInitialShiftToObject(HolidayContainer holidayContainer, TimeZone objectTimeZone) {

        // The shift is built apart from the container and attached only after both the start and
        // the duration have been set.
        DateRange initialShift = new DateRangeImpl();

        try {
            // Set start date and time
            Calendar initialStartDate = Calendar.getInstance(objectTimeZone);
            if (this.getStartDate() == null) {
                // default to Today's date if no date information is provided
                Calendar today = Calendar.getInstance(objectTimeZone);
                today.setTime(new Date());
                this.formatter.applyPattern("yyyy/MM/dd");
                // Unlike the repeating proxy, the formatter's calendar is not set here, so today's
                // date is formatted in the formatter's own zone.
                this.setStartDate(this.formatter.format(today.getTime()));
            }

            initialStartDate = this.setDateTime(initialStartDate, this.getStartDate(), this.getStartTime());
            initialShift.setStartDate(initialStartDate.getTime());
        }
        catch (AlarmPointInvalidyyyyMMddException ex) {
            this.throwProxyFieldException("start_date", this.getStartDate(), ex.getMessage());
        }
        catch (AlarmPointInvalidHHmmException ex) {
            this.throwProxyFieldException("start_time", this.getStartTime(), ex.getMessage());
        }
        catch (Exception ex) {
            // Catches any other parse failure and reports both fields together, because it is not
            // known which one caused it.
            this.throwProxyFieldException("start_date or start_time", this.getStartDate() + " " + this.getStartTime(), ex.getMessage());
        }

        // If the start failed to parse, the error was already thrown above, so the duration is
        // only applied to a shift that has a start.
        try {
            initialShift.setDuration(this.getDuration());
            holidayContainer.setStartRange(initialShift);

        }
        catch (Exception  ex) {
            this.throwProxyFieldException("duration", this.getDuration(), ex.getMessage());
        }
    }

    /**
     * Sets the recurrence end (none or end date) to the holiday container
     * 
     * @param holidayContainer
     * @param objectTimeZone
     */
    protected void setRecurrenceEndToObject(HolidayContainer holidayContainer, TimeZone objectTimeZone) {
        // Only an empty value or a yyyy/MM/dd date is accepted; a repeat count is not supported
        // for holidays and falls through to the error below.
        boolean recognized = false;
        try {
            // Set recurrence end
            String recurrenceEnd = this.getRecurrenceEnd();
            if (StringUtility.isEmptyString(recurrenceEnd)) {
                holidayContainer.setEndDate(null);
                recognized = true;
            }
            else if (recurrenceEnd.matches("[0-9]{4}/[0-9]{2}/[0-9]{2}")) {
                Calendar finalEndDate = Calendar.getInstance(objectTimeZone);
                // The end date takes the start time of day, so the container ends at the same
                // wall-clock time as the shift.
                finalEndDate = this.setDateTime(finalEndDate, recurrenceEnd, this.getStartTime());
                holidayContainer.setEndDate(finalEndDate.getTime());
                recognized = true;
            }
        }
        catch (Exception ex) {
            this.throwProxyFieldException("recurrence_end", this.getRecurrenceEnd(), ex.getMessage());
        }

        if (!recognized) {
            this.throwProxyFieldException("recurrence_end", this.getRecurrenceEnd(), "Cannot parse Recurrence end: End should be a date in the format of yyyy/MM/dd or"
                + " a integer representing the repeat count or null meaning the coverage has no end.");
        }
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.datasynchronizer.proxyobjects.AbstractCoverageTimeframeProxy#retrieveInternalState()
     */
    @Override
    protected void retrieveInternalState() {
        OrgTimeZone scheduleTimeZone = this.getSchedule().getTimeZone();
        if (scheduleTimeZone == null) {
            throw new AlarmPointBadModelObjectException("Schedule object is missing is not associated to a time zone.");
        }
        com.mitebex.apex.model.location.TimeZone objectTimeZone = scheduleTimeZone.getTimeZone();
        Date startDate = this.getObjectHolidayContainer().getStartRange().getStartDate();
        Calendar startCal = Calendar.getInstance(objectTimeZone);
        startCal.setTime(startDate);
        this.formatter.applyPattern("yyyy/MM/dd");
        this.setStartDate(this.formatter.format(startCal.getTime()));
        this.formatter.applyPattern("HH:mm");
        this.setStartTime(this.formatter.format(startCal.getTime()));
        HolidayContainer holidayContainer = this.getObjectHolidayContainer();
        this.setDuration(holidayContainer.getStartRange().getDurationAsHoursMinutes());
        this.setRecurrenceEnd(this.retrieveRecurrenceEnd(holidayContainer, objectTimeZone));
    }

    /**
     * Gets the recurrence end of the holiday container as proxy text: empty or an end date.
     * 
     * @param holidayContainer
     * @param timeZone
     */
    protected String retrieveRecurrenceEnd(HolidayContainer holidayContainer, com.mitebex.apex.model.location.TimeZone timeZone) {
        // A container that is neither forever nor date-bounded is treated as a broken model.
        if (holidayContainer.isUntilForever()) {
            return "";
        }
        else if (holidayContainer.isUntilDate()) {
            this.formatter.applyPattern("yyyy/MM/dd");
            Calendar endCal = Calendar.getInstance(timeZone);
            // The formatter's calendar is not set here, so the date text uses the formatter's
            // current zone, not the one given.
            endCal.setTime(holidayContainer.getEndDate());
            return this.formatter.format(endCal.getTime());
        }

        throw new AlarmPointBadModelObjectException("The repeating pattern in Schedule does not have a " + "proper ending. (Forever, Count or concrete End Date)");
    }

    /**
     * Gets the Holiday container.
     */
    protected HolidayContainer getObjectHolidayContainer() {
        HolidayContainer holidayContainer = null;
        // Scans all included rules so that a second HolidayContainer is rejected; returns null
        // when there is none.
        for (DateRule dr : this.getSchedule().getIncludedRules()) {
            if (dr instanceof HolidayContainer) {
                if (holidayContainer != null) {
                    throw new AlarmPointBadModelObjectException("Only a Schedule with one holiday container is supported.");
                }
                holidayContainer = (HolidayContainer) dr;
            }
        }

        return holidayContainer;
    }

    /**
     * Link this ProxyHolidayScheduleImpl to the specified Group object
     * 
     * @param owningGroup
     */
    @Override
    public void setOwningGroup(Group owningGroup) {
        // Holidays are resolved through the group's site, so a group without a site is refused
        // before anything is linked.
        if (owningGroup.getSite() != null) {
            super.setOwningGroup(owningGroup);
            this.getObjectHolidayContainer().setSite(owningGroup.getSite());
            this.getObjectHolidayContainer().setTimeZone(owningGroup.getTimezone().getTimeZone());
        }
        else {
            throw new AlarmPointInvalidActionException(ProxyHolidayScheduleImpl.BAD_GROUP_FOR_HOLIDAYS);
        }
    }

    /**
     * Wrapper method to also set the Holiday object's description
     * 
     * @param scheduleName
     */
    @Override
    public void setScheduleName(String scheduleName) {
        super.setScheduleName(scheduleName);
        // The holiday container's description always follows the schedule name.
        this.getObjectHolidayContainer().setDescription(scheduleName);
    }

}
