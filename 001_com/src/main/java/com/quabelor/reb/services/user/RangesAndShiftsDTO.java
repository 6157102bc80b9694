/*
 * Collects schedule shifts and date ranges for one date window and turns them into a UserSchedule.
 * Callers feed it through convertCoverageToScheduledShifts, which filters a coverage's
 * occurrences, clips them, records the ranges and builds shift entries. Vacation replacements come
 * in through convertVacationsToShiftEntries. generateUserSchedule then takes the shift list from
 * this instance and the on-call state from the aggregated ranges and window of the instance passed
 * in, so one object can hold the schedule window and another the on-call window.
 */
package com.quabelor.reb.services.user;

import com.google.common.base.Preconditions;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeNormalizerImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.quabelor.reb.client.user.UserSchedule;
import com.quabelor.reb.client.user.UserScheduleShift;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.validation.constraints.NotNull;

class RangesAndShiftsDTO {

    /**
     * Ordered and deduplicated by ScheduledShiftComparator, not by equals.
     */
    private final SortedSet<UserScheduleShift> allShifts = new TreeSet<>(new UserScheduleShift.ScheduledShiftComparator());
    private final SortedSet<DateRange> allRanges = new TreeSet<>();
    private final DateWindow dates;

    public RangesAndShiftsDTO(DateWindow dates) {
        Preconditions.checkNotNull(dates);
        this.dates = dates;
    }

    public DateWindow getDates() {
        return dates;
    }

    public void addShifts(Collection<UserScheduleShift> shifts) {
        allShifts.addAll(shifts);
    }

    public void addRanges(Collection<DateRange> ranges) {
        allRanges.addAll(ranges);
    }

    /**
     * Returns the live set, so callers see later additions and can change its contents.
     */
    public Set<UserScheduleShift> getShifts() {
        return allShifts;
    }

    private SortedSet<DateRange> getNormalizedRanges() {
        return DateRangeNormalizerImpl.getInstance().aggregateDateRanges(allRanges);
    }

    /**
     * Example with window 09:00 to 17:00: a first range 08:00 to 12:00 gives on call until 12:00,
     * and a first range 10:00 to 11:00 gives off call until 10:00. No ranges at all gives off call
     * with a null until.
     */
    public UserSchedule generateUserSchedule(RangesAndShiftsDTO onCallDetails) {
        UserSchedule userSchedule = new UserSchedule();
        userSchedule.setShifts(new ArrayList<>(getShifts()));

        SortedSet<DateRange> filteredAggregatedRanges = onCallDetails.getNormalizedRanges();

        Date onCallUntil = getOnCallUntil(filteredAggregatedRanges, onCallDetails.getDates());
        Date offCallUntil = getOffCallUntil(filteredAggregatedRanges, onCallDetails.getDates());

        userSchedule.setOnCall(onCallUntil != null);
        userSchedule.setUntil(userSchedule.getOnCall() ? onCallUntil : offCallUntil);

        return userSchedule;
    }

    public void convertCoverageToScheduledShifts(@NotNull Group group, @NotNull CoverageTimeframe coverage, @NotNull Date startDate,
                                                 @NotNull Date endDate, @NotNull ScheduleFilterFactory.Filter<ScheduleFilterData> filter, Person personBeingReplaced) {
        // A non-null person marks every shift built here as a temporary replacement carrying that
        // person's replacement display name.
        boolean isReplacement = personBeingReplaced != null;
        String temporaryReplacement = (isReplacement) ? personBeingReplaced.getReplacementDisplayName() : null;
        // Occurrences are taken over the coverage's own date range; the startDate and endDate
        // arguments only clip them later.
        SortedSet<DateRange> coverageRanges = coverage.getOccurrencesInRange(coverage.getDateRange().getStartDate(), coverage.getDateRange().getEndDate());
        // For rotation teams this call also adds to and trims coverageRanges; see
        // FilterRotationTeam.
        SortedSet<DateRange> periodDateRanges = CoverageFilter.getFilter(coverage, filter).apply(coverageRanges, personBeingReplaced);

        //clip the filtered ranges to the coverage dates
        process(coverage, periodDateRanges, startDate, endDate, isReplacement);

        // periodDateRanges has been clipped in place by process, so the shifts use the clipped
        // dates.
        List<UserScheduleShift> shifts = convertDateRangeToScheduledShifts(periodDateRanges, group.getDisplayName(), coverage, startDate, endDate, isReplacement, temporaryReplacement);
        addShifts(shifts);
    }


    /**
     * Clips each range in place to the coverage dates and records in allRanges the ones ending
     * after startDate. The start is clipped only when the coverage starts after startDate, except
     * that for a replacement any start before the coverage start is clipped. Example: coverage
     * 10:00 to 18:00, window 08:00 to 20:00, range 09:00 to 19:00 becomes 10:00 to 18:00. With
     * window start 11:00, a non-replacement range keeps its 09:00 start and becomes 09:00 to
     * 18:00.
     */
    private void process(CoverageTimeframe coverage, SortedSet<DateRange> filteredRanges, Date startDate, Date endDate, boolean isReplacement) {

        SortedSet<DateRange> periodDateRanges = new TreeSet<>();
        for(DateRange shiftPeriod:filteredRanges) {
            if (coverage.getDateRange().getStartDate().after(startDate) && shiftPeriod.getStartDate().before(coverage.getDateRange().getStartDate())) {
                shiftPeriod.setStartDate(coverage.getDateRange().getStartDate());
            } else if (isReplacement && coverage.getDateRange().getStartDate().after(shiftPeriod.getStartDate())) {
                shiftPeriod.setStartDate(coverage.getDateRange().getStartDate());
            }

            if (coverage.getDateRange().getEndDate().before(endDate) && shiftPeriod.getEndDate().after(coverage.getDateRange().getEndDate())) {
                shiftPeriod.setEndDate(coverage.getDateRange().getEndDate());
            }

            if (shiftPeriod.getEndDate().after(startDate)) {
                periodDateRanges.add(shiftPeriod);
            }
        }

        addRanges(periodDateRanges);

    }

    /**
     * Each vacation becomes at most one shift under the fixed team name VACATION, always flagged
     * as a replacement and labelled with the replacement's display name.
     */
    public void convertVacationsToShiftEntries(Set<VacationReplacement> vacationReplacements, Date startDate,  Date endDate) {
        List<UserScheduleShift> allVacationShifts = new ArrayList<>();
        for (VacationReplacement vacationReplacement : vacationReplacements) {
            SortedSet<DateRange> vacationDates = new TreeSet<>();
            vacationDates.add(vacationReplacement.getReplacementPeriod());

            List<UserScheduleShift> shiftsForOneVacation = convertVacationDateRangeToScheduledShifts(vacationDates, "VACATION", vacationReplacement, startDate, endDate, true,
                                                                                                     vacationReplacement.getReplacement().getReplacementDisplayName());
            allVacationShifts.addAll(shiftsForOneVacation);
        }

        addShifts(allVacationShifts);
    }

    /**
     * Ranges starting at or after endDate are skipped, and a built shift is kept only if it has
     * positive length and ends at or after startDate.
     */
    private List<UserScheduleShift> convertDateRangeToScheduledShifts(SortedSet<DateRange> periodDateRanges, String groupName, CoverageTimeframe coverage,
                                                                 Date startDate, Date endDate, boolean isReplacement, String temporaryReplacement) {
        List<UserScheduleShift> shifts = new ArrayList<>();
        for (DateRange shiftPeriod : periodDateRanges) {
            if (shiftPeriod.getStartDate().before(endDate)) {
                UserScheduleShift shift = convertCoverageToUserScheduleShift(groupName, coverage.getDateRange(), coverage.getName(), coverage.getId(), shiftPeriod, startDate, endDate, isReplacement, temporaryReplacement);
                if (shift.getEndDate().after(shift.getStartDate()) && (shift.getEndDate().after(startDate) || shift.getEndDate().equals(startDate))) {
                    shifts.add(shift);
                }
            }
        }

        return shifts;
    }

    /**
     * Same rules as convertDateRangeToScheduledShifts, with the vacation's replacement period,
     * name and id in place of the coverage ones.
     */
    private List<UserScheduleShift> convertVacationDateRangeToScheduledShifts(SortedSet<DateRange> periodDateRanges, String groupName, VacationReplacement vr,
                                                                              Date startDate, Date endDate, boolean isReplacement, String temporaryReplacement) {
        List<UserScheduleShift> shifts = new ArrayList<>();
        for (DateRange shiftPeriod : periodDateRanges) {
            if (shiftPeriod.getStartDate().before(endDate)) {
                UserScheduleShift shift = convertCoverageToUserScheduleShift(groupName, vr.getReplacementPeriod(), vr.getName(), vr.getId(), shiftPeriod, startDate, endDate, isReplacement, temporaryReplacement);
                if (shift.getEndDate().after(shift.getStartDate()) && (shift.getEndDate().after(startDate) || shift.getEndDate().equals(startDate))) {
                    shifts.add(shift);
                }
            }
        }

        return shifts;
    }

    /**
     * Applies the same start and end clipping as process, but without the replacement rule.
     * Coverage ranges already clipped by process therefore keep their dates, while vacation ranges
     * get their only clipping here.
     */
    private UserScheduleShift convertCoverageToUserScheduleShift(String teamName, @NotNull DateRange coverageDateRange, String name, Long id, @NotNull DateRange shiftPeriod,
                                                                 @NotNull Date startDate, @NotNull Date endDate, boolean isReplacement, String temporaryReplacement) {

        UserScheduleShift shiftDto = new UserScheduleShift();

        shiftDto.setShiftName(name);
        shiftDto.setTeamName(teamName);
        shiftDto.setShiftId(id);
        shiftDto.setStartDate(shiftPeriod.getStartDate());
        if (coverageDateRange.getStartDate().after(startDate) && shiftPeriod.getStartDate().before(coverageDateRange.getStartDate())) {
            shiftDto.setStartDate(coverageDateRange.getStartDate());
        } else {
            shiftDto.setStartDate(shiftPeriod.getStartDate());
        }

        if (coverageDateRange.getEndDate().before(endDate) && shiftPeriod.getEndDate().after(coverageDateRange.getEndDate())) {
            shiftDto.setEndDate(coverageDateRange.getEndDate());
        } else {
            shiftDto.setEndDate(shiftPeriod.getEndDate());
        }
        // A shift is flagged on call when its range contains the moment of building, independent
        // of the window.
        shiftDto.setOnCall(shiftPeriod.inRange(Calendar.getInstance().getTime()));
        shiftDto.setTemporaryReplacement(isReplacement);
        shiftDto.setTemporaryReplacementString(temporaryReplacement);

        return shiftDto;
    }

    /**
     * Returns the date until which the user is on call, or null when not on call at the window start
     *
     * @param ranges normalized on call ranges
     * @param dates window to look over
     * @return end of the on call period, capped at the window end
     */
    private static Date getOnCallUntil(@NotNull SortedSet<DateRange> ranges, @NotNull DateWindow dates) {
        // Only the first range is examined. It counts as on call when it starts at or before the
        // window start, and its end is capped at the window end.
        Date targetTime = dates.getStartDate();
        Date endOfPeriod = dates.getEndDate();

        if (ranges.isEmpty()) {
            return null;
        } else if (ranges.first().getStartDate().after(targetTime)) {
            return null;
        } else if (ranges.first().getEndDate().after(endOfPeriod)) {
            return endOfPeriod;
        }

        return ranges.first().getEndDate();
    }

    /**
     * Returns the date until which the user is off call, or null when already on call before the window start
     *
     * @param ranges normalized on call ranges
     * @param dates window to look over
     * @return start of the next on call period, capped at the window end
     */
    private static Date getOffCallUntil(@NotNull SortedSet<DateRange> ranges, @NotNull DateWindow dates) {
        // Only the first range is examined; a start before the window start means already on call.
        // Otherwise its start, capped at the window end, is when off call ends. A range starting
        // exactly at the window start yields both values, and generateUserSchedule then uses the
        // on-call one.
        Date targetTime = dates.getStartDate();
        Date endOfPeriod = dates.getEndDate();

        if (ranges.isEmpty()) {
            return null;

        } else if (ranges.first().getStartDate().before(targetTime)) {
            return null;

        } else if (ranges.first().getStartDate().after(endOfPeriod)) {
            return endOfPeriod;
        }

        return ranges.first().getStartDate();
    }

}
