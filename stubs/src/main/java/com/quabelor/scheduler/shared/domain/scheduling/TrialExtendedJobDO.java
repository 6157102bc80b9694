/*
 * Stand-in for the scheduling service client library (scheduler.shared): the repeating job that handles extended trials.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

public final class TrialExtendedJobDO extends ScheduledJob {

    private TrialExtendedJobDO(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, TrialExtendedJobDO> {

        @Override
        public TrialExtendedJobDO build() {
            return new TrialExtendedJobDO(this);
        }
    }
}
