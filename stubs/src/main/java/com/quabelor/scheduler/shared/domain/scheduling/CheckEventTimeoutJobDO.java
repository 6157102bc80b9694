/*
 * Stand-in for the scheduling service client library (scheduler.shared): a one-shot job that checks an event (by its UUID) once its handling time is over.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import java.util.UUID;

public final class CheckEventTimeoutJobDO extends ScheduledJob {

    private final UUID event;

    private CheckEventTimeoutJobDO(Builder builder) {
        super(builder);
        this.event = builder.event;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, CheckEventTimeoutJobDO> {
        private UUID event;

        public Builder event(UUID event) {
            this.event = event;
            return this;
        }

        @Override
        public CheckEventTimeoutJobDO build() {
            return new CheckEventTimeoutJobDO(this);
        }
    }
}
