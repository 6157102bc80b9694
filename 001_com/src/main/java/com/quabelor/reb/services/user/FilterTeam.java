/*
 * Filters the coverage ranges of a non-rotation team by testing each range with
 * CoverageFilter.filterShiftPeriod and keeping the ones the filter matches. The team, filter and
 * repeating pattern are taken from the coverage once, in the constructor.
 */
package com.quabelor.reb.services.user;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRule;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.validation.constraints.NotNull;

public class FilterTeam implements CoverageFilter{
    private final Team team;
    private final ScheduleFilterFactory.Filter<ScheduleFilterData> filterDetails;
    private final DateRule coveragePattern;


    public FilterTeam(@NotNull CoverageTimeframe coverage, @NotNull ScheduleFilterFactory.Filter<ScheduleFilterData> filterDetails) {
        this.team = coverage.getWorkerTeam();
        this.filterDetails = filterDetails;
        this.coveragePattern = coverage.getRepeatingPattern();
    }


    @Override
    public SortedSet<DateRange> apply(SortedSet<DateRange> coverageRanges, Person personBeingReplaced) {
        SortedSet<DateRange> periodDateRanges = new TreeSet<>();
        for (DateRange shiftPeriod : coverageRanges) {
            // Every range is judged with the full input set as context, and results go into a new
            // set, so this class does not add to or remove from the input.
            if (CoverageFilter.filterShiftPeriod(shiftPeriod, team, coverageRanges, coveragePattern, filterDetails, personBeingReplaced)) {
                periodDateRanges.add(shiftPeriod);
            }
        }
        return periodDateRanges;
    }

}
