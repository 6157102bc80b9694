/*
 * Stand-in for the scheduling service client library (scheduler.shared): the repeating job that indexes event property keys.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

public final class EventsPropertyIndexerJobDO extends ScheduledJob {

    private EventsPropertyIndexerJobDO(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends ScheduledJob.Builder<Builder, EventsPropertyIndexerJobDO> {

        @Override
        public EventsPropertyIndexerJobDO build() {
            return new EventsPropertyIndexerJobDO(this);
        }
    }
}
