/*
 * Stand-in for the scheduling service client library (scheduler.shared): formats the log line
 * written about a job sent to the scheduling service.
 */
package com.quabelor.scheduler.shared.logging;

import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;

import java.util.UUID;

public final class MessageFormatTemplate {

    private MessageFormatTemplate() {
    }

    public static String toSchedulingMessage(ScheduledJob job, UUID customerId, Action action) {
        return "action=" + action + " type=" + job.getClass().getSimpleName() + " jobId=" + job.getId()
                + " jobName=" + job.getJobName() + " customerId=" + customerId + " trigger=" + job.getTrigger();
    }
}
