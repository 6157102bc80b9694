/*
 * Stand-in for the scheduling service client library (scheduler.shared): a command that removes a job submitted earlier.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

public final class DeleteJobDO extends ScheduledJob {

    private final JobReferenceDO job;

    private DeleteJobDO(Builder builder) {
        super(builder);
        this.job = builder.job;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, DeleteJobDO> {
        private JobReferenceDO job;

        public Builder job(JobReferenceDO job) {
            this.job = job;
            return this;
        }

        @Override
        public DeleteJobDO build() {
            return new DeleteJobDO(this);
        }
    }
}
