/*
 * Stand-in for the scheduling service client library (scheduler.shared): a job that polls the status of a conference bridge.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import java.util.UUID;

public final class ConferenceStatusJobDO extends ScheduledJob {

    private final UUID conferenceId;
    private final boolean isTrial;

    private ConferenceStatusJobDO(Builder builder) {
        super(builder);
        this.conferenceId = builder.conferenceId;
        this.isTrial = builder.isTrial;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, ConferenceStatusJobDO> {
        private UUID conferenceId;
        private boolean isTrial;

        public Builder conferenceId(UUID conferenceId) {
            this.conferenceId = conferenceId;
            return this;
        }

        public Builder isTrial(boolean isTrial) {
            this.isTrial = isTrial;
            return this;
        }

        @Override
        public ConferenceStatusJobDO build() {
            return new ConferenceStatusJobDO(this);
        }
    }
}
