package com.mitebex.apex.services;

import java.util.UUID;

/**
 * Manages the life cycle of trial organizations and free instances: expiry, deletion and the
 * jobs that check them.
 */
public interface TrialManagementFacade {

    /**
     * @deprecated trials are ended one organization at a time through {@link #endViralTrial(UUID)}
     */
    @Deprecated
    void endViralTrials();

    /**
     * Converts or terminates the organization's trial once it has expired; otherwise schedules the
     * next expiry check.
     *
     * @param customerId the organization's customer id
     */
    void endViralTrial(UUID customerId);

    /**
     * @deprecated trials are purged one organization at a time through {@link #purgeViralTrial(UUID)}
     */
    @Deprecated
    void purgeViralTrials();

    /**
     * Purges the terminated trial organization once its deletion date has passed; otherwise
     * schedules the deletion check again.
     *
     * @param customerId the organization's customer id
     */
    void purgeViralTrial(UUID customerId);

    /**
     * Submits the repeating trial extension job to the scheduling service.
     */
    void scheduleTrialExtensionJob();

    /**
     * Seeds the trial expiry and deletion jobs of every organization.
     */
    void migrateTrialExpiriesAndDeletions();

    /**
     * Deletes idle free instances and reschedules the expiry of the others.
     */
    void purgeIdleFreeInstances();
}
