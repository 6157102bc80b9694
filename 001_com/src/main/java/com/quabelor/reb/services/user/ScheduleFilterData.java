/*
 * Holds the inputs a schedule filter checks for one shift period, assembled step by step through
 * the nested Builder; the fields cannot be reassigned once built.
 */
package com.quabelor.reb.services.user;

import com.mitebex.apex.model.TeamType;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRule;
import com.quabelor.reb.services.group.TeamUtil;

import java.util.List;
import java.util.SortedSet;

/**
 * What a schedule filter looks at for one shift period: the team's recipients for the period, the
 * coverage ranges, the team type and the coverage's date rule. Made through {@link Builder}.
 */
public final class ScheduleFilterData {

    private final List<TeamUtil.Recipient> recipients;
    private final SortedSet<DateRange> ranges;
    private final TeamType teamType;
    private final DateRule dateRule;

    /**
     * Takes the builder's four references as they stand, so a setter that was never called leaves
     * its field null, and the list and set are shared with whoever passed them in.
     */
    private ScheduleFilterData(Builder builder) {
        this.recipients = builder.recipients;
        this.ranges = builder.ranges;
        this.teamType = builder.teamType;
        this.dateRule = builder.dateRule;
    }

    public static class Builder {
        private List<TeamUtil.Recipient> recipients;
        private SortedSet<DateRange> ranges;
        private TeamType teamType;
        private DateRule dateRule;

        public Builder recipients(List<TeamUtil.Recipient> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder ranges(SortedSet<DateRange> ranges) {
            this.ranges = ranges;
            return this;
        }

        public Builder teamType(TeamType teamType) {
            this.teamType = teamType;
            return this;
        }

        public Builder dateRule(DateRule dateRule) {
            this.dateRule = dateRule;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several instances that share any collections passed to it.
         */
        public ScheduleFilterData build() {
            return new ScheduleFilterData(this);
        }
    }
}
