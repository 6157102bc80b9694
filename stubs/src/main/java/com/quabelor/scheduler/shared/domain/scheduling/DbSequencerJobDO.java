/*
 * Stand-in for the scheduling service client library (scheduler.shared): a repeating database job (epic, dbm, uploads) run in sequence with others under the same job key.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

public final class DbSequencerJobDO extends ScheduledJob {

    private final String jobKey;

    private DbSequencerJobDO(Builder builder) {
        super(builder);
        this.jobKey = builder.jobKey;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, DbSequencerJobDO> {
        private String jobKey;

        public Builder jobKey(String jobKey) {
            this.jobKey = jobKey;
            return this;
        }

        @Override
        public DbSequencerJobDO build() {
            return new DbSequencerJobDO(this);
        }
    }
}
