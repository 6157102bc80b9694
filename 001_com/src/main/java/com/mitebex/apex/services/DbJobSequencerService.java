/*
 * Contract for seeding a repeating sequencer job and checking its enable flag.
 */
package com.mitebex.apex.services;

import java.time.Instant;

public interface DbJobSequencerService {
    void sendScheduledJob(DbJobSequencerServiceImpl.JobType epic, String cron, Instant today);

    boolean isDbSequencerToggled();
}
