/*
 * Stand-in for the scheduling service client library (scheduler.shared): the reminder that the
 * scheduling service sends back when a scheduled message job fires (which job, and when).
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import java.time.Instant;

public final class ScheduledMessageReminderDO {

    private final JobReferenceDO job;
    private final long at;

    public ScheduledMessageReminderDO(JobReferenceDO job, Instant at) {
        this.job = job;
        this.at = at.toEpochMilli();
    }

    public JobReferenceDO getJob() {
        return job;
    }

    public Instant getAt() {
        return Instant.ofEpochMilli(at);
    }
}
