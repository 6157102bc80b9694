/*
 * Stand-in for the scheduling service client library (scheduler.shared): the job behind a
 * scheduled message (communication plan template); it fires a reminder back to the server.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import java.util.UUID;

public final class ScheduledMessageJobDO extends ScheduledJob {

    public ScheduledMessageJobDO(UUID id, ScheduleTriggerDO trigger) {
        super(id, trigger, null);
    }
}
