/*
 * Stand-in for the scheduling service client library (scheduler.shared): the base of every job
 * submitted to the scheduling service (an id, its trigger and an optional name), with the builder
 * that the job types extend.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import java.util.UUID;

public abstract class ScheduledJob {

    private final UUID id;
    private final ScheduleTriggerDO trigger;
    private final String jobName;

    protected ScheduledJob(UUID id, ScheduleTriggerDO trigger, String jobName) {
        this.id = id;
        this.trigger = trigger;
        this.jobName = jobName;
    }

    protected ScheduledJob(Builder<?, ?> builder) {
        this(builder.id, builder.trigger, builder.jobName);
    }

    public UUID getId() {
        return id;
    }

    public ScheduleTriggerDO getTrigger() {
        return trigger;
    }

    public String getJobName() {
        return jobName;
    }

    public abstract static class Builder<B extends Builder<B, J>, J extends ScheduledJob> {
        private UUID id;
        private ScheduleTriggerDO trigger;
        private String jobName;

        public B id(UUID id) {
            this.id = id;
            return self();
        }

        public B useRandomId() {
            return id(UUID.randomUUID());
        }

        public B trigger(ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return self();
        }

        public B jobName(String jobName) {
            this.jobName = jobName;
            return self();
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            return (B) this;
        }

        public abstract J build();
    }
}
