/*
 * Runs as a Quartz job that deletes on-call shift notification records whose notify date is older
 * than a cut-off chosen per status. executeInternal gets the run's root metrics, sets two counters
 * to zero, and builds a ServiceRepository whose services are proxies created by
 * ServiceCallMetricsInvocationHandler over those metrics. It then makes four purge calls, one each
 * for COMPLETED, FAILED, DISABLED and PENDING. Each call subtracts hours from the current UTC
 * time, deletes the records with that status through the proxied notification service, and logs
 * the cut-off and elapsed time. The services must be set through the setters before the job runs.
 */
package com.mitebex.apex.component.scheduling;

import com.google.common.base.Stopwatch;
import com.mitebex.apex.component.scheduling.metrics.Metrics;
import com.mitebex.apex.component.scheduling.metrics.ServiceCallMetricsInvocationHandler;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.model.oncall.OncallShiftNotificationStatus;
import com.quabelor.reb.services.oncall.OncallReminderService;
import com.quabelor.reb.services.oncall.OncallShiftNotificationService;
import com.quabelor.reb.services.oncall.OncallShiftResolutionService;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

import javax.validation.constraints.NotNull;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * Quartz stores the job data map back after each run and will not run two instances of this job
 * definition at the same time.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class OncallReminderPreprocessorJob extends QuabeLorJob {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(OncallReminderPreprocessorJob.class);
    /**
     * These counters are set to zero at the start of each run, so they appear in every run's
     * metrics.
     */
    private static final String METRIC_ORG_WITH_ONCALL_REMINDER_ENABLED_COUNT = "orgWithOncallReminderEnabledCount";
    private static final String METRIC_GENERATED_ONCALL_SHIFT_DATA_COUNT = "generatedOncallShiftDataCount";

    /**
     * The values are negative because Calendar.add moves back from now by that many hours. -24
     * keeps one day of completed records, and -30 * 24 = -720 hours keeps 30 days.
     */
    private static final int TIME_TO_PURGE_COMPLETED_HOUR = -24;
    private static final int TIME_TO_PURGE_FAILED_HOUR = -30 * 24;
    private static final int TIME_TO_PURGE_PENDING_HOUR = -30 * 24;
    /**
     * The pattern has no year. The UTC zone is required, because formatting a zoneless Instant
     * with month and hour fields throws without a zone.
     */
    private static final String DATE_TIME_FORMAT = "MMM dd, HH:mm:ss";
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern(DATE_TIME_FORMAT)
            .withZone(ZoneId.of("UTC"));

    /**
     * Each service is injected through its setter below and read only when the per-run
     * ServiceRepository is built.
     */
    private OncallShiftNotificationService oncallShiftNotificationService;
    private OncallShiftResolutionService oncallShiftResolutionService;
    private OncallReminderService oncallReminderService;
    private CompanyConstantService companyConstantService;
    private OrganizationService organizationService;

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setOncallShiftNotificationService(OncallShiftNotificationService oncallShiftNotificationService) {
        this.oncallShiftNotificationService = oncallShiftNotificationService;
    }

    public void setOncallShiftResolutionService(OncallShiftResolutionService oncallShiftResolutionService) {
        this.oncallShiftResolutionService = oncallShiftResolutionService;
    }

    public void setOncallReminderService(OncallReminderService oncallReminderService) {
        this.oncallReminderService = oncallReminderService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    /**
     * DISABLED records use the same 720-hour window as FAILED, and each status is deleted in its
     * own call.
     */
    @Override
    protected void executeInternal(QuabeLorJobExecutionEnv env) throws JobExecutionException {
        LOGGER.info(this.getClass().getSimpleName() + " START");

        Metrics rootMetrics = env.getMetrics();
        // Zero values are registered before any service call, so the counters exist even if a
        // purge throws.
        addZeroMetrics(rootMetrics);

        // A new repository is built on each run, so the proxies report into this run's metrics and
        // not an earlier run's.
        ServiceRepository serviceRepo = createServiceRepository(rootMetrics);
        purgeOnCallShiftDataWithStatus(TIME_TO_PURGE_COMPLETED_HOUR, OncallShiftNotificationStatus.COMPLETED, serviceRepo);
        purgeOnCallShiftDataWithStatus(TIME_TO_PURGE_FAILED_HOUR, OncallShiftNotificationStatus.FAILED, serviceRepo);
        purgeOnCallShiftDataWithStatus(TIME_TO_PURGE_FAILED_HOUR, OncallShiftNotificationStatus.DISABLED, serviceRepo);
        purgeOnCallShiftDataWithStatus(TIME_TO_PURGE_PENDING_HOUR, OncallShiftNotificationStatus.PENDING, serviceRepo);
    }

    @Override
    protected FormattedLogging getLogger() {
        return LOGGER;
    }

    private void addZeroMetrics(Metrics metrics) {
        metrics.addCountMetric(METRIC_GENERATED_ONCALL_SHIFT_DATA_COUNT, 0L);
        metrics.addCountMetric(METRIC_ORG_WITH_ONCALL_REMINDER_ENABLED_COUNT , 0L);
    }

    private ServiceRepository createServiceRepository(Metrics parentMetric) {
        return new ServiceRepository(parentMetric,
                oncallShiftNotificationService,
                oncallShiftResolutionService,
                oncallReminderService,
                companyConstantService);
    }

    /**
     * With timeToPurge -24, the calendar starts at the current UTC instant and moves back 24
     * hours. Calendar rolls the day as needed, and records before that instant with the given
     * status are deleted.
     */
    private void purgeOnCallShiftDataWithStatus(int timeToPurge, OncallShiftNotificationStatus status, ServiceRepository serviceRepo) {
        Calendar cal = Calendar.getInstance(DateUtil.UTC_TIME_ZONE);
        cal.add(Calendar.HOUR, timeToPurge);
        Date beforeNotifyDate = cal.getTime();
        final Stopwatch stopwatch = Stopwatch.createStarted();
        // The call goes through the proxied service and not the injected field, so the metrics
        // handler wraps the deletion. The log line gives the status name, the formatted cut-off,
        // and the Stopwatch's elapsed time.
        serviceRepo.getOncallShiftNotificationService().deleteByNotifyDateRange(beforeNotifyDate, status);
        LOGGER.info("Deleted {0} oncall shift data processed before {1} in: {2}", status.name(), DATE_FORMATTER.format(beforeNotifyDate.toInstant()), stopwatch);
    }

    /**
     * Holds metric-wrapped versions of the four services, all tied to one parent Metrics instance.
     */
    private static class ServiceRepository {
        private final Metrics parentMetrics;
        private final OncallShiftNotificationService oncallShiftNotificationService;
        private final OncallShiftResolutionService oncallShiftResolutionService;
        private final OncallReminderService oncallReminderService;
        private final CompanyConstantService companyConstantService;

        private ServiceRepository(
                @NotNull Metrics parentMetrics,
                @NotNull OncallShiftNotificationService oncallShiftNotificationService,
                @NotNull OncallShiftResolutionService oncallShiftResolutionService,
                @NotNull OncallReminderService oncallReminderService,
                @NotNull CompanyConstantService companyConstantService) {
            // parentMetrics must be assigned before the wrap calls below, because wrap reads it
            // and would otherwise get null.
            this.parentMetrics = parentMetrics;
            this.oncallShiftNotificationService = wrap(OncallShiftNotificationService.class, oncallShiftNotificationService);
            this.oncallShiftResolutionService = wrap(OncallShiftResolutionService.class, oncallShiftResolutionService);
            this.oncallReminderService = wrap(OncallReminderService.class, oncallReminderService);
            this.companyConstantService = wrap(CompanyConstantService.class, companyConstantService);
        }

        @NotNull
        private OncallShiftNotificationService getOncallShiftNotificationService() {
            return oncallShiftNotificationService;
        }

        /**
         * The interface Class sets the type the proxy is created as, so the result can be stored
         * in a field of that interface type.
         */
        private <T> T wrap(Class<T> targetInterface, T target) {
            return ServiceCallMetricsInvocationHandler
                    .wrap(target, parentMetrics)
                    .createProxy(targetInterface);
        }
    }
}
