package com.quabelor.reb.services.group;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.VacationReplacementCategory;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.validation.constraints.NotNull;

/**
 * TimeFrame related helper functions.
 */
public class TimeFrameUtil {

    private TimeFrameUtil() {
    }

    /**
     * Get the vacation coverage dates list for a coverage group.
     *
     * @param group group
     * @param vacationReplacements vacation date ranges set
     * @return vacation date ranges list
     */
    public static List<DateRange> getVacationRanges(Group group, Set<VacationReplacement> vacationReplacements) {
        List<DateRange> vacations = new ArrayList<>();
        // filter dateRanges
        for (VacationReplacement vacationReplacement : vacationReplacements) {
            // Vacations that are not of the COVERAGE type apply to every group; COVERAGE ones
            // count only for the group they match by id.
            if (!VacationReplacementCategory.COVERAGE.equals(vacationReplacement.getType()) ||
                ((CoverageVacationReplacement) vacationReplacement).getCoverage().getId() == group.getId()) {
                vacations.add(vacationReplacement.getReplacementPeriod());
            }
        }

        return vacations;
    }

    /**
     * Get the coverage date ranges list for a user on a coverage group.
     *
     * @param person worker
     * @param group coverage
     * @param startDate fetch coverage start date
     * @param endDate fetch coverage end date
     * @param myVactionRanges user's vacation list
     * @return worker coverage date ranges list
     */
    public static List<CoverageTimeframe> getCoverageTimeFrameForUser(@NotNull Person person, @NotNull Group group,
            @NotNull Date startDate, @NotNull Date endDate, @NotNull List<DateRange> myVactionRanges) {
        List<CoverageTimeframe> userCoverages = new ArrayList<>();

        // Get uncovered timeframes, then check if these timeframes contain user
        SortedSet<DateRange> dateRanges = new TreeSet<>();
        dateRanges.add(new DateRangeImpl(startDate, endDate));
        SortedSet<DateRange> uncoveredShifts = findUncoveredDateRanges(dateRanges, myVactionRanges);

        for (DateRange uncoveredShift : uncoveredShifts) {
            Set<CoverageTimeframe> coverages =
                    group.getSchedulesForDateRange(uncoveredShift.getStartDate(), uncoveredShift.getEndDate());
            for (CoverageTimeframe coverage : coverages) {
                // A timeframe that spans several uncovered pieces can be added more than once.
                if (coverage.hasWorker(person)) {
                    userCoverages.add(coverage);
                }
            }
        }
        
        //Also check for devices.
        //This check gives a list of coverage timeframes for the person's devices.  If any coverage timeframe also contains the 
        //person themselves, don't add the timeframe a second time.
        Set<CoverageTimeframe> coverages = group.getSchedulesForDateRange(startDate, endDate);
        for(CoverageTimeframe coverage : coverages) {
            if(hasDeviceWorker(coverage, person.getOwnedDevices()) && !coverage.hasWorker(person)) {
                userCoverages.add(coverage);
            }
        }

        return userCoverages;
    }

    /**
     * Checks if one of the users devices is assigned to the coverage timeframe.
     * 
     * @param coverage {@link CoverageTimeframe}
     * @param devices  {@link Device} belonging to a user
     * @return True if a device is assigned to the coverage timeframe, false if not.
     */
    private static boolean hasDeviceWorker(final CoverageTimeframe coverage, final Set<Device> devices) {
        for (Device device : devices) {
            if (coverage.hasWorker(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Find and return a set of date ranges that are not covered by given replacement ranges.
     *
     * @param dateRanges the entire date ranges to fetch uncovered coverage
     * @param replacementRanges list at tasks such as Join/Drop
     * @return a sorted set of un-covered date ranges
     */
    private static SortedSet<DateRange> findUncoveredDateRanges(@NotNull SortedSet<DateRange> dateRanges,
            @NotNull List<DateRange> replacementRanges) {
        SortedSet<DateRange> uncoveredRanges = new TreeSet<>(dateRanges);
        for (DateRange replacementRange : replacementRanges) {
            uncoveredRanges = findUncoveredDateRanges(uncoveredRanges, replacementRange);
        }

        return uncoveredRanges;
    }

    /**
     * Find and return a set of date ranges that are not covered by given replacement range.
     *
     * @param dateRanges the entire date ranges to fetch uncovered coverage
     * @param replacementRange at task such as Join/Drop
     * @return a sorted set of un-covered date ranges
     */
    private static SortedSet<DateRange> findUncoveredDateRanges(@NotNull SortedSet<DateRange> dateRanges,
            @NotNull DateRange replacementRange) {
        SortedSet<DateRange> uncoveredRanges = new TreeSet<>();
        for (DateRange dateRange : dateRanges) {
            // Ranges fully inside the replacement are dropped, overlapping ones are trimmed, and
            // the rest are kept as they are.
            if (!replacementRange.contains(dateRange)) {
                if (dateRange.overlaps(replacementRange)) {
                    uncoveredRanges.addAll(dateRange.subtract(replacementRange));
                } else {
                    uncoveredRanges.add(dateRange);
                }
            }
        }

        return uncoveredRanges;
    }

}
