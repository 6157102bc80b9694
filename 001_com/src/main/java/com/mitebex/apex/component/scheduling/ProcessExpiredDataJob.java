/*
 * A Quartz job that archives and purges expired data unless some active organization has the
 * job-sequencer constant turned on. When it goes ahead, the whole sequence runs inside the locking
 * service's heavy-service call. Each step gets a retention period in milliseconds from the job
 * data map, or from a JobParameter default for most steps. Each step logs start and end entries
 * with its own transaction UUID and elapsed time, and sets a flag on the shared JobMXHolder while
 * it runs. Steps feed their periods into maxRetention, which the final deleted-entity purge reads,
 * so that purge must stay last.
 */
package com.mitebex.apex.component.scheduling;

import static com.mitebex.foundation.log.StructuredArgument.v;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.services.LockingService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.DatabaseManagementService;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/**
 * Quartz persists the job data map after each run and will not start this job while an earlier run
 * of the same job is still executing.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ProcessExpiredDataJob extends AlarmPointObject implements Job {


    private DatabaseManagementService databaseManagementService;
    private CompanyConstantService companyConstantService;
    /**
     * The largest retention period in milliseconds seen so far; it starts at 0 and only grows,
     * through adjustMaxRetention.
     */
    private long maxRetention = 0L;
    private LockingService lockingService;

    private OrganizationService organizationService;

    /**
     * The organization check runs before any data is read. A single active organization with
     * ENABLE_DBJOBSEQUENCER_JOB true is enough to make the whole run return without work.
     */
    public void execute(JobExecutionContext context) {
        // skip when any active organization has the DB job sequencer enabled
        if (organizationService.getAllOrganizationIdsWithStatus(Arrays.asList(OrganizationStatus.ACTIVE))
            .stream()
            .anyMatch(orgId -> companyConstantService.getConstantBooleanValue(orgId, ConstantKey.ENABLE_DBJOBSEQUENCER_JOB))) {
            return;
        }

        // The data map and the holder are captured here, so the lambda passed to the locking
        // service has everything it needs.
        JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
        JobMXHolder holder = JobMXHolder.instance;

        lockingService.runHeavyService(() -> archiveAndPurge(jobDataMap, holder));
    }

    /**
     * Each step sets its holder flag to true before the call and to false after it, so the flags
     * show which step is running.
     */
    private void archiveAndPurge(JobDataMap jobDataMap, JobMXHolder holder) {

        // Unlike the later steps, the archive and purge periods are read with no containsKey
        // fallback, so both keys are expected in the map.
        long archivePeriod = jobDataMap.getLong(JobParameter.ARCHIVE_RUNTIME_DATA_PERIOD.toString());
        // For example, with an archive period of 2,592,000,000 ms (30 days) and a purge period of
        // 7,776,000,000 ms (90 days), maxRetention ends up at 90 days after these two calls.
        adjustMaxRetention(archivePeriod);

        long purgePeriod = jobDataMap.getLong(JobParameter.PURGE_ARCHIVE_DATA_PERIOD.toString());
        adjustMaxRetention(purgePeriod);

        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PROCESS_EXPIRED_DATA_START, v("transactionId", uuid));

        // Durations are the difference between two wall-clock readings in milliseconds.
        long startTime = new Date().getTime();
        holder.setPurgingExpired(true);
        databaseManagementService.processExpiredData(archivePeriod, purgePeriod, false);
        holder.setPurgingExpired(false);

        long duration = new Date().getTime() - startTime;

        logInfo(LogMessages.PROCESS_EXPIRED_DATA_END,
                v("duration", duration),
                v("transactionId", uuid));

        holder.setPurgingCoverages(true);
        processExpiredCoverages(jobDataMap);
        holder.setPurgingCoverages(false);

        holder.setPurgingRevision(true);
        purgeExpiredRevisionData(jobDataMap);
        holder.setPurgingRevision(false);

        holder.setPurgingPerformance(true);
        purgeExpiredPerformanceData(jobDataMap);
        holder.setPurgingPerformance(false);

        holder.setPurgingStats(true);
        purgeExpiredStatisticsData(jobDataMap);
        holder.setPurgingStats(false);

        holder.setPurgingSecurityAudit(true);
        purgeExpiredSecurityAndWebServiceAuditData(jobDataMap);
        holder.setPurgingSecurityAudit(false);

        holder.setPurgingPasswordReset(true);
        purgePasswordReset();
        holder.setPurgingPasswordReset(false);

        holder.setPurgingExternalPropertySetResponses(true);
        // The last three steps reuse the archive period as their cutoff rather than reading their
        // own parameter.
        purgeExternalPropertySetResponses(archivePeriod);
        holder.setPurgingExternalPropertySetResponses(false);

        holder.setPurgingExpiredIntegrationTickets(true);
        purgeExpiredIntegrationTickets(archivePeriod);
        holder.setPurgingExpiredIntegrationTickets(false);

        holder.setPurgingExpiredIntegrationLogs(true);
        purgeExpiredIntegrationLogs(archivePeriod);
        holder.setPurgingExpiredIntegrationLogs(false);

        holder.setPurgingDeletedCompany(true);
        purgeDeletedCompanies();
        holder.setPurgingDeletedCompany(false);

        // This runs after every step that calls adjustMaxRetention, so it uses the largest period
        // gathered in this run.
        holder.setPurgingDeleted(true);
        purgeDeletedEntities();
        holder.setPurgingDeleted(false);
    }

    private void processExpiredCoverages(JobDataMap jobDataMap) {
        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PROCESS_EXPIRED_COVERAGES_START, v("transactionId", uuid));
        long startTime = new Date().getTime();

        // use default value if Job Parameter is missing
        boolean paramExists = jobDataMap.containsKey(JobParameter.EXPIRED_COVERAGES_RETENTION_PERIOD.toString());
        // The default is taken first and replaced only when the key is present, so a missing
        // parameter never fails the step.
        long retentionPeriod = JobParameter.EXPIRED_COVERAGES_RETENTION_PERIOD.defaultLongValue();
        if (paramExists) {
            retentionPeriod = jobDataMap.getLong(JobParameter.EXPIRED_COVERAGES_RETENTION_PERIOD.toString());
        }
        // The coverage period can raise maxRetention above the archive and purge periods.
        adjustMaxRetention(retentionPeriod);
        databaseManagementService.processExpiredCoverages(retentionPeriod);
        long duration = new Date().getTime() - startTime;
        logInfo(LogMessages.PROCESS_EXPIRED_COVERAGES_END,
                v("duration", duration),
                v("transactionId", uuid));
    }

    private void purgeExpiredRevisionData(JobDataMap jobDataMap) {
        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_EXPIRED_REVISION_DATA_START, v("transactionId", uuid));
        long startTime = new Date().getTime();

        // use default value if Job Parameter is missing
        boolean paramExists = jobDataMap.containsKey(JobParameter.REVISION_DATA_RETENTION_PERIOD.toString());
        // This period is read with the same fallback, but it is not passed to adjustMaxRetention,
        // so it does not affect the deleted-entity purge.
        long retentionPeriod = JobParameter.REVISION_DATA_RETENTION_PERIOD.defaultLongValue();
        if (paramExists) {
            retentionPeriod = jobDataMap.getLong(JobParameter.REVISION_DATA_RETENTION_PERIOD.toString());
        }
        databaseManagementService.purgeExpiredRevisionData(retentionPeriod);
        long duration = new Date().getTime() - startTime;
        logInfo(LogMessages.PURGE_EXPIRED_REVISION_DATA_END,
                v("duration", duration),
                v("transactionId", uuid));
    }

    private void purgeExpiredPerformanceData(JobDataMap jobDataMap) {
        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_EXPIRED_RECIPIENT_PERFORMANCE_DATA_START, v("transactionId", uuid));
        long startTime = new Date().getTime();

        boolean paramExists = jobDataMap.containsKey(JobParameter.RECIPIENT_PERFORMANCE_RETENTION_PERIOD.toString());
        long retentionPeriod = JobParameter.RECIPIENT_PERFORMANCE_RETENTION_PERIOD.defaultLongValue();
        if (paramExists) {
            retentionPeriod = jobDataMap.getLong(JobParameter.RECIPIENT_PERFORMANCE_RETENTION_PERIOD.toString());
        }
        adjustMaxRetention(retentionPeriod);
        databaseManagementService.purgeExpiredPerformanceData(retentionPeriod);
        // toDays truncates toward zero, so 100,000,000 ms is logged as 1 day.
        long retentionPeriodInDays = TimeUnit.MILLISECONDS.toDays(retentionPeriod);
        long duration = new Date().getTime() - startTime;
        logInfo(LogMessages.PURGE_EXPIRED_RECIPIENT_PERFORMANCE_DATA_END,
                v("duration", duration),
                v("transactionId", uuid),
                v("retentionPeriodInDays", retentionPeriodInDays));
    }

    private void purgeExpiredStatisticsData(JobDataMap jobDataMap) {
        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_EXPIRED_STATISTICS_DATA_START, v("transactionId", uuid));
        long startTime = new Date().getTime();

        boolean paramExists = jobDataMap.containsKey(JobParameter.EXPIRED_STATISTICS_RETENTION_PERIOD.toString());
        long retentionPeriod = JobParameter.EXPIRED_STATISTICS_RETENTION_PERIOD.defaultLongValue();
        if (paramExists) {
            retentionPeriod = jobDataMap.getLong(JobParameter.EXPIRED_STATISTICS_RETENTION_PERIOD.toString());
        }
        // The statistics period only feeds maxRetention and the logged day count.
        adjustMaxRetention(retentionPeriod);
        long retentionPeriodInDays = TimeUnit.MILLISECONDS.toDays(retentionPeriod);
        long duration = new Date().getTime() - startTime;
        logInfo(LogMessages.PURGE_EXPIRED_STATISTICS_DATA_END,
                v("duration", duration),
                v("transactionId", uuid),
                v("retentionPeriodInDays", retentionPeriodInDays));
    }

    /**
     * One retention period serves both the security audit purge and the web service audit purge.
     * Each purge gets its own UUID, timing and deleted count in the log.
     */
    private void purgeExpiredSecurityAndWebServiceAuditData(JobDataMap jobDataMap) {
        boolean paramExists = jobDataMap.containsKey(JobParameter.EXPIRED_SECURITY_WEBSERVICE_AUDIT_RETENTION_PERIOD.toString());
        long retentionPeriod = JobParameter.EXPIRED_SECURITY_WEBSERVICE_AUDIT_RETENTION_PERIOD.defaultLongValue();
        if (paramExists) {
            retentionPeriod = jobDataMap.getLong(JobParameter.EXPIRED_SECURITY_WEBSERVICE_AUDIT_RETENTION_PERIOD.toString());
        }
        adjustMaxRetention(retentionPeriod);
        long retentionPeriodInDays = TimeUnit.MILLISECONDS.toDays(retentionPeriod);

        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_EXPIRED_SECURITY_AUDIT_DATA_START, v("transactionId", uuid));

        long startTime = new Date().getTime();
        int deleted = databaseManagementService.purgeExpiredSecurityAuditData(retentionPeriod);
        long duration = new Date().getTime() - startTime;

        logInfo(LogMessages.PURGE_EXPIRED_SECURITY_AUDIT_DATA_END,
                v("duration", duration),
                v("transactionId", uuid),
                v("retentionPeriodInDays", retentionPeriodInDays),
                v("deleted", deleted));

        // The variables are reused here, so the second pair of log entries reports only the web
        // service audit purge.
        uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_EXPIRED_WEBSERVICE_AUDIT_DATA_START, v("transactionId", uuid));

        startTime = new Date().getTime();
        deleted = databaseManagementService.purgeExpiredWebServiceAuditData(retentionPeriod);
        duration = new Date().getTime() - startTime;

        logInfo(LogMessages.PURGE_EXPIRED_WEBSERVICE_AUDIT_DATA_END,
                v("duration", duration),
                v("transactionId", uuid),
                v("retentionPeriodInDays", retentionPeriodInDays),
                v("deleted", deleted));
    }

    /**
     * This step takes no period, because the service call has no cutoff parameter.
     */
    private void purgePasswordReset() {
        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_EXPIRED_PASSOWRD_RESET_DATA_START, v("transactionId", uuid));

        long startTime = new Date().getTime();
        databaseManagementService.purgeExpiredPasswordResetRequests();
        long duration = new Date().getTime() - startTime;

        logInfo(LogMessages.PURGE_EXPIRED_PASSOWRD_RESET_DATA_END,
                v("duration", duration),
                v("transactionId", uuid));
    }

    private void purgeExternalPropertySetResponses(long archivePeriodMillis) {
        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_EXTERNAL_PROPERTY_SET_RESPONSES_START, v("transactionId", uuid));

        long startTime = new Date().getTime();
        databaseManagementService.purgeExternalPropertySetResponses(archivePeriodMillis);
        long duration = new Date().getTime() - startTime;

        logInfo(LogMessages.PURGE_EXTERNAL_PROPERTY_SET_RESPONSES_END,
                v("duration", duration),
                v("transactionId", uuid));
    }

    private void purgeExpiredIntegrationTickets(long archivePeriodMillis) {
        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_EXPIRED_INTEGRATION_TICKETS_START, v("transactionId", uuid));

        long startTime = new Date().getTime();
        databaseManagementService.purgeExpiredIntegrationTickets(archivePeriodMillis);
        long duration = new Date().getTime() - startTime;

        logInfo(LogMessages.PURGE_EXPIRED_INTEGRATION_TICKETS_END,
                v("duration", duration),
                v("transactionId", uuid));
    }

    private void purgeExpiredIntegrationLogs(long archivePeriodMillis) {
        // This step logs the current Date, not a transaction id or duration, so its entries cannot
        // be paired by UUID like the others.
        logInfo(LogMessages.PURGE_EXPIRED_INTEGRATION_LOGS_START, new Date());

        databaseManagementService.purgeExpiredIntegrationLogs(archivePeriodMillis);
        logInfo(LogMessages.PURGE_EXPIRED_INTEGRATION_LOGS_END, new Date());
    }

    private void purgeDeletedEntities() {
        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_DELETED_DATA_START, v("transactionId", uuid));

        Date start = new Date();

        // Both purges use the same maxRetention cutoff, and their counts are added into the one
        // logged deleted value.
        long entitiesPurged = databaseManagementService.purgeDeletedEntities(maxRetention);
        entitiesPurged += databaseManagementService.purgeDeletedCoverageEntities(maxRetention);

        // If no step raised it, maxRetention is still 0 and the log shows 0 days.
        long retentionPeriodInDays = TimeUnit.MILLISECONDS.toDays(maxRetention);

        Date end = new Date();
        long duration = end.getTime() - start.getTime();

        logInfo(LogMessages.PURGE_DELETED_DATA_END,
                v("duration", duration),
                v("transactionId", uuid),
                v("retentionPeriodInDays", retentionPeriodInDays),
                v("deleted", entitiesPurged));
    }

    private void purgeDeletedCompanies() {
        UUID uuid = UUID.randomUUID();
        logInfo(LogMessages.PURGE_DELETED_COMPANIES_START, v("transactionId", uuid));

        long startTime = new Date().getTime();
        databaseManagementService.purgeMarkedOrganizations();
        long duration = new Date().getTime() - startTime;

        logInfo(LogMessages.PURGE_DELETED_COMPANIES_END,
                v("duration", duration),
                v("transactionId", uuid));
    }

    /**
     * Keeps the larger of the current and given values. For example, 30 days then 90 days then 60
     * days leaves 90 days. It is synchronized so the read and the write happen as one unit.
     */
    private synchronized void adjustMaxRetention(long newValue) {
        if (newValue > maxRetention) {
            maxRetention = newValue;
        }
    }

    public void setDatabaseManagementService(DatabaseManagementService databaseManagementService) {
        this.databaseManagementService = databaseManagementService;
    }

    public void setLockingService(LockingService lockingService) {
        this.lockingService = lockingService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }
}
