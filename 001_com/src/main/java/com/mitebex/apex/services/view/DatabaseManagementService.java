package com.mitebex.apex.services.view;

import com.mitebex.apex.audit.PurgeType;
import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mitebex.apex.model.Person;

/**
 * Purge operations are mostly scoped by organization or instance id; callers run them per
 * organization, and several methods report how many rows or entities they removed.
 */
public interface DatabaseManagementService {

    /**
     * Processes data that needs to be removed during the expiration period
     * @param instanceId Organization's id
     * @param batchSize batch size
     */
    public void processExpiredData(long instanceId, long batchSize, boolean purgePureDeliveries);

    /**
     * Remove expired resources history.
     */
    void processExpiredDataResources();

    /**
     * Looks for expired Jobs and Calls that are overdue for termination.
     *
     * @return Count of terminated event domains
     */
    int terminateExpiredEvents();

    /**
     * Expires the runtime data of the given purge type.
     *
     * @param webServerUser
     * @param type
     */
    void expireRuntimeData(Person webServerUser, PurgeType type);

    /**
     * Persists the audit event for record deletion
     *
     * @param webServerUser
     * @param type
     */
    void savePurgeAuditEvent(Person webServerUser, PurgeType type);

    /**
     * Process expired coverages and send Coverage Expiration Notifications to target users.
     *
     * @param organizationId Organization's ID
     */
    void processExpiredCoverages(long organizationId);

    /**
     * Removes expired revision data for the given instance only; no count is returned, unlike the
     * purge methods that follow.
     */
    void purgeExpiredRevisionData(long currentInstance);

    /**
     * @param orgId Organization's ID
     * @return number of deleted rows
     */

    int purgeExpiredPerformanceData(long orgId);

    /**
     * @param orgId Organization's ID
     * @return number of deleted rows
     */
    int purgeExpiredSecurityAuditData(long orgId);

    /**
     * Purging web server events that have expired.
     *
     * @param currentInstance
     * @return The number of expired web server events that were purged.
     */
    int purgeExpiredWebServiceAuditData(long currentInstance);
    /**
     * Purges all instances of {@link com.mitebex.apex.model.DeletableEntity} that have been marked for deletion
     * @param orgId
     * @return count of deleted entities
     */
    long purgeDeletedEntities(long orgId);

    /**
     * Purges databases for all the organizations that have been marked for deletion.
     * Also removes references to the deleted organizations from the config repository.
     */
    void purgeMarkedOrganizations();

    /**
     * Deletes all password reset listings that are past their expiration dates.
     */
    void purgeExpiredPasswordResetRequests();

    /**
     * Purges all external property sets {@link com.mitebex.apex.external.simple.PropertySetResponse}
     * that have been marked for deletion or stale.
     * Purges External Property Set Group Records {@link com.mitebex.apex.external.simple.PropertySetGroupRecord}
     * that are associated to external property sets being deleted.
     *
     * @param orgId id to get scheduled external property sets from
     */
    void purgeExternalPropertySetResponses(long orgId);

    /**
     * Purges stale integration tickets for the current organization that were created but never registered
     * to an tokenId.
     *
     * @param organizationId the current organization id
     */
	void purgeExpiredIntegrationTickets(long organizationId);

    /**
     * Purges expired integration logs for the current organization
     *
     * @param organizationId the current organization id
     */
    void purgeExpiredIntegrationLogs(long organizationId);

    /**
     * Purges expired signals for the current organization.
     *
     * @param currentInstance
     */
    void purgeExpiredSignals(long currentInstance);

    /**
     * Returns a long count of deleted coverage entities, matching purgeDeletedEntities rather than
     * the int counts of the other purge methods.
     */
    long purgeDeletedCoverageEntities(long orgId);

    /**
     * @return whether the audit tables are partitioned and pruned by partition
     */
    Boolean isPartitionInUse();

    AlarmPointSupportedDBMS getCurrentDBMS();

    void processExpiredLowUseUserData(long lowUseUserMaxLogLifespan);

    int purgeExpiredStatisticsData(long maxStatisticsAge);
}
