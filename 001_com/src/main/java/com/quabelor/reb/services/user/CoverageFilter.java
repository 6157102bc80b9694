/*
 * Decides which coverage date ranges a team's schedule filter accepts, returning the accepted
 * ranges from apply. getFilter picks the rotation-aware implementation for rotation worker teams
 * and the plain one otherwise. Both implementations call filterShiftPeriod once per range. That
 * method builds the recipient list for the range, with temporary replacements for the person being
 * replaced, and hands it to the filter with the surrounding ranges.
 */
package com.quabelor.reb.services.user;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRule;
import com.quabelor.reb.services.group.TeamUtil;

import java.util.List;
import java.util.SortedSet;

import javax.validation.constraints.NotNull;

public interface CoverageFilter {
    SortedSet<DateRange> apply(SortedSet<DateRange> coverageRanges, Person personBeingReplaced);

    static boolean filterShiftPeriod(@NotNull DateRange shiftPeriod, @NotNull Team team,  @NotNull SortedSet<DateRange> coverageRanges, DateRule rule, @NotNull ScheduleFilterFactory.Filter<ScheduleFilterData> filter, Person personBeingReplaced) {
        // Membership is read only at the shift's start date, so a member change part way through a
        // shift does not affect that shift's recipients.
        List<GroupableRecipient> recipients = TeamMembership.getFromTeamMembership(team.getMembers(shiftPeriod.getStartDate()));
        List<TeamUtil.Recipient> teamRecipients = TeamUtil.createRecipientsWithTemporaryReplacements(team.getEscalationList(), recipients, shiftPeriod, personBeingReplaced);
        ScheduleFilterData data = new ScheduleFilterData.Builder()
                .recipients(teamRecipients)
                .ranges(coverageRanges)
                .teamType(team.getType())
                .dateRule(rule)
                .build();
        return filter.isMatch(data);
    }

    static CoverageFilter getFilter(CoverageTimeframe coverage, ScheduleFilterFactory.Filter<ScheduleFilterData> filterData) {
        if (coverage.getWorkerTeam().isRotation()) {
            return new FilterRotationTeam(coverage, filterData);
        }

        return new FilterTeam(coverage, filterData);
    }
}
