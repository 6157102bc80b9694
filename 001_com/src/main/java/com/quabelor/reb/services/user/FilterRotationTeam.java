/*
 * Filters coverage ranges for a rotation team, where each occurrence is first broken into rotation
 * pieces. apply clips occurrences that spill past the coverage start or end and adds the spilled
 * parts as separate ranges. It then groups the result through TeamUtil.getRotatedCoverageRanges,
 * tests every piece with CoverageFilter.filterShiftPeriod against the other pieces of its group,
 * and aggregates the survivors. A final pass rejoins pieces that were cut at the coverage
 * boundaries when both halves survived.
 */
package com.quabelor.reb.services.user;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.time.DateRangeNormalizerImpl;
import com.quabelor.reb.services.group.TeamUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.validation.constraints.NotNull;

public class FilterRotationTeam implements CoverageFilter {
    private final ScheduleFilterFactory.Filter<ScheduleFilterData> filterDetails;
    private final CoverageTimeframe coverage;

    public FilterRotationTeam(@NotNull CoverageTimeframe coverage,  @NotNull ScheduleFilterFactory.Filter<ScheduleFilterData> filterDetails) {
        this.coverage = coverage;
        this.filterDetails = filterDetails;
    }

    @Override
    public SortedSet<DateRange> apply(SortedSet<DateRange> coverageRanges, Person personBeingReplaced) {
        // This mutates the caller's set: ranges are trimmed in place by the split, and the cut-off
        // pieces are added beside them.
        coverageRanges.addAll(splitFirstAndLastShiftsIfTheyExtendPassCoverageTimeframe(coverage, coverageRanges));
        Map<DateRange, SortedSet<DateRange>> coverageRangeMap = TeamUtil.getRotatedCoverageRanges(coverageRanges, coverage.getWorkerTeam());

        Team team = coverage.getWorkerTeam();

        SortedSet<DateRange> periodDateRanges = new TreeSet<>();
        for (Map.Entry<DateRange, SortedSet<DateRange>> entry : coverageRangeMap.entrySet()) {
            SortedSet<DateRange> splitDateRanges = entry.getValue();
            SortedSet<DateRange> filteredSplitDateRanges = new TreeSet<>();
            for (DateRange shiftPeriod : splitDateRanges) {
                // Each piece is judged with only its own group as context, not the whole set of
                // coverage ranges.
                if (CoverageFilter.filterShiftPeriod(shiftPeriod, team, splitDateRanges, coverage.getRepeatingPattern(), filterDetails, personBeingReplaced)) {
                    filteredSplitDateRanges.add(shiftPeriod);
                }
            }

            //re-aggregate the filtered split ranges
            periodDateRanges.addAll(DateRangeNormalizerImpl.getInstance().aggregateDateRanges(filteredSplitDateRanges));
        }

        undoSplitFirstAndLastShifts(coverage, periodDateRanges);
        return periodDateRanges;
    }

    /**
     * Example with coverage Mon 00:00 to Fri 00:00: a range Sun 12:00 to Mon 12:00 is trimmed to
     * Mon 00:00 to Mon 12:00, and Sun 12:00 to Mon 00:00 is returned. A range Thu 12:00 to Fri
     * 12:00 becomes Thu 12:00 to Fri 00:00, and Fri 00:00 to Fri 12:00 is returned. An open
     * coverage end skips the end check.
     */
    private Collection<DateRange> splitFirstAndLastShiftsIfTheyExtendPassCoverageTimeframe(
            @NotNull CoverageTimeframe coverage, SortedSet<DateRange> coverageRanges) {
        SortedSet<DateRange> rangesToAddBack = new TreeSet<>();
        for (DateRange range : coverageRanges) {
            if (coverage.getEndDate() != null && range.getEndDate().after(coverage.getEndDate())) {
                //split the end shift
                rangesToAddBack.add(new DateRangeImpl(coverage.getEndDate(), range.getEndDate()));
                range.setEndDate(coverage.getEndDate());
            }
            if (range.getStartDate().before(coverage.getStartDate())) {
                //split the beginning shift
                rangesToAddBack.add(new DateRangeImpl(range.getStartDate(), coverage.getStartDate()));
                range.setStartDate(coverage.getStartDate());
            }
        }

        return rangesToAddBack;
    }

    /**
     * Walks the sorted result, keeping lastRange as the last range left in the set. When lastRange
     * ends at the coverage start or end and the current range starts exactly there, lastRange is
     * stretched to the current end and the current range is removed. So Sun 12:00 to Mon 00:00 and
     * Mon 00:00 to Mon 12:00 become Sun 12:00 to Mon 12:00 again. After a merge lastRange is kept,
     * so the next range is compared with the stretched one.
     */
    private void undoSplitFirstAndLastShifts(CoverageTimeframe coverage, SortedSet<DateRange> coverageRanges) {
        Iterator<DateRange> i = coverageRanges.iterator();
        DateRange lastRange = null;
        while (i.hasNext()) {
            DateRange currentRange = i.next();
            if (lastRange != null) {
                if (lastRange != currentRange) {
                    if (currentRange.getStartDate().equals(lastRange.getEndDate()) &&
                            lastRange.getStartDate().before(coverage.getStartDate()) &&
                            lastRange.getEndDate().equals(coverage
                            .getStartDate())) {
                        lastRange.setEndDate(currentRange.getEndDate());
                        i.remove();
                        continue;
                    }
                    if (currentRange.getStartDate().equals(coverage.getEndDate()) &&
                            lastRange.getStartDate().before(coverage.getEndDate()) &&
                            coverage.getEndDate().equals(lastRange.getEndDate())) {
                        lastRange.setEndDate(currentRange.getEndDate());
                        i.remove();
                        continue;
                    }

                }
            }

            lastRange = currentRange;
        }
    }

}
