/*
 * Stand-in for the scheduling service client library (scheduler.shared): a command that gives a job submitted earlier (by its id) a new trigger.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import java.util.UUID;

public final class UpdateJobDO extends ScheduledJob {

    private final UUID job;

    private UpdateJobDO(Builder builder) {
        super(builder);
        this.job = builder.job;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, UpdateJobDO> {
        private UUID job;

        public Builder job(UUID job) {
            this.job = job;
            return this;
        }

        @Override
        public UpdateJobDO build() {
            return new UpdateJobDO(this);
        }
    }
}
