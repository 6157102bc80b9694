package com.mitebex.apex.component.scheduling;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mitebex.apex.component.scheduling.metrics.Metrics;
import com.mitebex.apex.component.scheduling.metrics.ServiceCallMetricsInvocationHandler;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.model.oncall.OncallReminder;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.model.oncall.OncallShiftNotificationStatus;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.oncall.OncallReminderService;
import com.quabelor.reb.services.oncall.OncallShiftNotificationService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * A quartz scheduled job which sends oncall reminders for all organizations.
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class OncallReminderSenderJob extends QuabeLorJob {

    /**
     * Maximum number of events to be sent per company.
     */
    static final int MAX_RESULTS_PER_COMPANY = 1000;

    /**
     * The logger for this class.
     */
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(OncallReminderSenderJob.class);

    /**
     * The count metric which keeps track of the number of oncall notifications processed.
     */
    private static final String METRIC_NOTIFICATION_PROCESSED_COUNT = "notificationProcessedCount";

    /**
     * The count metric which keeps track of the number of shifts with notifications processed.
     */
    private static final String METRIC_SHIFTS_WITH_NOTIFICATIONS_PROCESSED_COUNT =
            "shiftsWithNotificationsProcessedCount";

    /**
     * The count metric which is incremented when maximum events to be processed is reached.
     */
    private static final String METRIC_MAX_NUM_OF_NOTIFICATION_REACHED_COUNT = "maxNumOfNotificationReached";

    /**
     * The count metric which is incremented when creating oncall reminder event domain fails.
     */
    private static final String METRIC_NOTIFICATION_CREATE_FAILED_COUNT = "notificationCreateFailedCount";

    /**
     * The count metric which is incremented while creating oncall reminder event domain.
     */
    private static final String METRIC_NOTIFICATION_CREATED_COUNT = "notificationCreatedCount";

    /**
     * The count metric which is incremented when sending oncall reminder is disabled for the company.
     */
    private static final String METRIC_NOTIFICATION_DISABLED_COUNT = "notificationDisabledCount";

    /**
     * The count metric which is incremented for each event that is sent for that organization in the batch.
     */
    private static final String METRIC_TOTAL_EVENTS_COUNT = "totalEventsCounts";

    /**
     * The count metric which keeps track of the events that were queued because the On-Call reminder limit was
     * exceeded.
     */
    private static final String METRIC_EVENTS_QUEUED = "eventsQueued";

    /**
     * The time before current time when oncall notifications should start being extracted for processing.
     */
    private static final int TIME_BEFORE_NOW = -60;

    /**
     * The time after the current time when oncall notifications should stop being extracted for processing.
     */
    private static final int TIME_AFTER_NOW = 5;

    /**
     * The maximum batch size for a search.
     */
    private static final int MAX_BATCH_SIZE = 1000;

    /**
     * The  maximum number of results allowed by a search.
     */
    private static final int MAX_RESULTS = 10000;

    /**
     * The default on-call reminder size.
     */
    private static final int DEFAULT_RESULTS_PER_COMPANY = 30;

    /**
     * Holds the services for a single run, each wrapped in a proxy that records its calls under
     * the run's metrics. A new instance is built per execution so the calls are counted against
     * that run.
     */
    @VisibleForTesting
    static class ServiceRepo {

        private final Metrics parentMetrics;
        private final OncallShiftNotificationService oncallShiftNotificationService;
        private final NotificationService notificationService;
        private final CompanyConstantService companyConstantService;

        ServiceRepo(@NotNull Metrics parentMetrics,
                @NotNull OncallShiftNotificationService oncallShiftNotificationService,
                @NotNull NotificationService notificationService,
                @NotNull CompanyConstantService companyConstantService) {

            this.parentMetrics = parentMetrics;
            this.oncallShiftNotificationService = wrap(OncallShiftNotificationService.class,
                    oncallShiftNotificationService);
            this.notificationService = wrap(NotificationService.class, notificationService);
            this.companyConstantService = wrap(CompanyConstantService.class, companyConstantService);
        }

        @NotNull
        private OncallShiftNotificationService getOncallShiftNotificationService() {
            return oncallShiftNotificationService;
        }

        @NotNull
        private NotificationService getNotificationService() {
            return notificationService;
        }

        @NotNull
        private CompanyConstantService getCompanyConstantService() {
            return companyConstantService;
        }

        /**
         * The proxy implements only the given interface, so callers must use the service through
         * that interface type.
         */
        private <T> T wrap(Class<T> targetInterface, T target) {
            return ServiceCallMetricsInvocationHandler.wrap(target, parentMetrics).createProxy(targetInterface);
        }
    }

    /**
     * Formatter for date print processing info.
     */
    private final SimpleDateFormat DATE_FORMATETER =
            new SimpleDateFormat("MMM dd, HH:mm:ss");

    /**
     * The oncall shift notification service.
     */
    private OncallShiftNotificationService oncallShiftNotificationService;

    /**
     * The service that sends the oncall reminder notifications.
     */
    private NotificationService notificationService;

    /**
     * The company constant service.
     */
    private CompanyConstantService companyConstantService;

    private OncallReminderService oncallReminderService;

    public OncallReminderSenderJob() {
        // Processing info dates are logged in UTC.
        DATE_FORMATETER.setTimeZone(DateUtil.UTC_TIME_ZONE);
    }

    /**
     * Set oncall shift notification service.
     * @param oncallShiftNotificationService the oncall shift notification service.
     */
    public void setOncallShiftNotificationService(OncallShiftNotificationService oncallShiftNotificationService) {
        this.oncallShiftNotificationService = oncallShiftNotificationService;
    }

    /**
     * Set notification service.
     * @param notificationService the set notification service.
     */
    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    /**
     * Set company constant service.
     * @param companyConstantService the set company constant service.
     */
    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    /**
     * Set oncall reminder service.
     * @param oncallReminderService the oncall reminder service.
     */
    public void setOncallReminderService(OncallReminderService oncallReminderService) {

        this.oncallReminderService = oncallReminderService;
    }

    @Override
    protected void executeInternal(QuabeLorJobExecutionEnv env) throws JobExecutionException {

        Metrics rootMetrics = env.getMetrics();
        addZeroMetrics(rootMetrics);

        ServiceRepo serviceRepo = createServiceRepo(rootMetrics);

        int count = 0;
        // This builds the window from 60 minutes before now to 5 minutes after now. Start is
        // now-60; adding 60+5=65 minutes to the same calendar gives end = now+5.
        Calendar cal = DateUtil.getOffSetMinutesFromNow(TIME_BEFORE_NOW);
        Date start = cal.getTime();
        cal.add(Calendar.MINUTE, (-1 * TIME_BEFORE_NOW) + TIME_AFTER_NOW);
        Date end = cal.getTime();

        Set<Long> shifts = Sets.newHashSet();
        Map<Long, Integer> eventsPerCompany = new HashMap<>();
        Map<Long, Integer> maxPerCompany = new HashMap<>();
        Map<Long, Integer> companiesWithMaxEvents = new HashMap<>();

        LOGGER.info(getClass().getSimpleName() + " START");

        int batchSize;
        int notificationsProcessed;
        do {
            // This is a copy of the companies already over their limit, so the query leaves out
            // their pending rows. Without the exclusion, the next batch would fetch the same rows
            // again.
            HashSet<Long> excludedCompanies = new HashSet<>(companiesWithMaxEvents.keySet());
            List<OncallShiftNotificationProperties> oncallNtfns =
                    getOncallShiftData(start, end, serviceRepo, excludedCompanies);

            batchSize = oncallNtfns.size();
            notificationsProcessed = 0;
            count += batchSize;

            Map<Long, List<OncallShiftNotificationProperties>> shiftsWithNotifications = Maps.newHashMap();

            for (OncallShiftNotificationProperties oncallNotification : oncallNtfns) {

                //Get maximum number of events per company.
                long orgId = oncallNotification.getOrgId();
                // This is the running count of distinct shifts (events) for the company across all
                // batches of this run.
                int events = 0;

                if (eventsPerCompany.containsKey(orgId)) {

                    events = eventsPerCompany.get(orgId);
                }

                int max;

                if (maxPerCompany.containsKey(orgId)) {

                    max = maxPerCompany.get(orgId);
                }
                else {

                    // Every company gets the same cap, MAX_RESULTS_PER_COMPANY (1000). It is
                    // cached so the value used when reporting queued events matches the one used
                    // here.
                    max = MAX_RESULTS_PER_COMPANY;
                    maxPerCompany.put(orgId, max);
                }

                //Get all oncall notifications per shift and organization.
                long shiftId = oncallNotification.getShiftId();
                List<OncallShiftNotificationProperties> notificationsPerShift;

                if (shiftsWithNotifications.containsKey(shiftId)) {

                    notificationsPerShift = shiftsWithNotifications.get(shiftId);
                }
                else {

                    //A shift not seen yet in this batch counts as a new event for its company; once the
                    //threshold is passed, the event is left for the next run.
                    notificationsPerShift = Lists.newArrayList();
                }

                // Only the first notification of a shift in a batch counts as an event. For
                // example, a shift with 3 notifications adds 1 to its company's count.
                if (notificationsPerShift.size() == 0) {

                    events++;
                    eventsPerCompany.put(orgId, events);

                    // The shift that pushes the count over the cap is skipped, along with any
                    // later notifications of that shift in this batch, and its rows stay PENDING
                    // for the next run. For example, the 1001st shift is skipped and 1001 is
                    // recorded. Each further skipped shift in the same batch raises the recorded
                    // value.
                    if (events > max) {

                        companiesWithMaxEvents.put(orgId, events);
                        continue;
                    }
                }

                notificationsPerShift.add(oncallNotification);
                shiftsWithNotifications.put(shiftId, notificationsPerShift);
                notificationsProcessed++;
            }

            // This counts only the notifications accepted into shifts, not those skipped over the
            // cap.
            rootMetrics.addCountMetric(METRIC_NOTIFICATION_PROCESSED_COUNT, notificationsProcessed);

            shifts.addAll(shiftsWithNotifications.keySet());
            // Each batch is sent and its status updated before the next query runs, so rows
            // handled here are no longer PENDING when the next batch is fetched.
            processOncallShiftData(shiftsWithNotifications, serviceRepo, rootMetrics);
        }
        while (batchSize == MAX_BATCH_SIZE && count < MAX_RESULTS && notificationsProcessed != 0);

        // The count is of fetched rows, including skipped ones, so reaching the limit does not
        // mean 10000 were sent.
        if (count >= MAX_RESULTS) {

            rootMetrics.addCountMetric(METRIC_MAX_NUM_OF_NOTIFICATION_REACHED_COUNT, 1);
            LOGGER.info("Exiting oncall reminder processing as it exceeds " + MAX_RESULTS);
        }

        rootMetrics.addCountMetric(METRIC_SHIFTS_WITH_NOTIFICATIONS_PROCESSED_COUNT, shifts.size());

        // These totals include the events counted past the cap, not only the ones sent.
        for (int events : eventsPerCompany.values()) {

            rootMetrics.addCountMetric(METRIC_TOTAL_EVENTS_COUNT, events);
        }

        // The zero is added so the metric is reported even when no company exceeds its cap.
        rootMetrics.addCountMetric(METRIC_EVENTS_QUEUED, 0);

        for (Map.Entry<Long, Integer> organizationEntry : companiesWithMaxEvents.entrySet()) {

            long orgId = organizationEntry.getKey();
            int maximum = maxPerCompany.get(orgId);
            // Queued equals the recorded events minus the cap. For example, 1003 - 1000 = 3. Once
            // a company is excluded, later batches add nothing to this figure.
            int queued = organizationEntry.getValue() - maximum;

            LOGGER.info("The company with id {0} exceeded the threshold for sending On-Call reminder notification "
                            + "events. The threshold is set to {1} but there were {2} events to be sent. {3} events "
                            + "were queued for the next run.",
                    orgId, maximum, organizationEntry.getValue(), queued);

            rootMetrics.addCountMetric(METRIC_EVENTS_QUEUED, queued);
        }
    }

    @Override
    protected FormattedLogging getLogger() {
        return LOGGER;
    }

    /**
     * Each counter is seeded with zero so it appears in the metrics even on a run that processes
     * nothing.
     */
    private void addZeroMetrics(Metrics metrics) {
        metrics.addCountMetric(METRIC_NOTIFICATION_PROCESSED_COUNT, 0);
        metrics.addCountMetric(METRIC_NOTIFICATION_CREATE_FAILED_COUNT, 0);
        metrics.addCountMetric(METRIC_NOTIFICATION_CREATED_COUNT, 0);
        metrics.addCountMetric(METRIC_NOTIFICATION_DISABLED_COUNT, 0);
        metrics.addCountMetric(METRIC_TOTAL_EVENTS_COUNT, 0);
    }

    private ServiceRepo createServiceRepo(Metrics parentMetrics) {

        return new ServiceRepo(parentMetrics, oncallShiftNotificationService, notificationService,
                companyConstantService);
    }

    private List<OncallShiftNotificationProperties> getOncallShiftData(Date start, Date end,
            ServiceRepo serviceRepo, Set<Long> excludedCompanies) {

        LOGGER.info("Getting oncall reminders for time range of {0} to {1}",
                DATE_FORMATETER.format(start), DATE_FORMATETER.format(end));
        Stopwatch stopwatch = Stopwatch.createStarted();

        List<OncallShiftNotificationProperties> oncallNtfns = serviceRepo
                .getOncallShiftNotificationService()
                .findOncallShiftPropertiesByNotifyDateAndStatus(start, end, OncallShiftNotificationStatus.PENDING,
                        MAX_BATCH_SIZE, excludedCompanies);

        LOGGER.info("Getting {0} oncall reminders completed in: {1}",
                oncallNtfns.size(), stopwatch);
        return oncallNtfns;
    }

    /**
     * Process the given list all oncall shifts whose notify date is current
     * or before we should send the event for all the shift ntfns in the list.
     *
     * @param shiftsWithNotifications  The list of shift ntfns that needs to be event
     * @param serviceRepo              The service client object
     * @param metrics                  The metrics object that is associated with this job.
     */
    @VisibleForTesting
    void processOncallShiftData(Map<Long, List<OncallShiftNotificationProperties>> shiftsWithNotifications,
            ServiceRepo serviceRepo, Metrics metrics) {

        // With nothing to process, no services are called and no statuses are updated.
        if (shiftsWithNotifications.isEmpty()) {

            return;
        }

        LOGGER.info("Processing oncall reminders");

        Stopwatch stopwatch = Stopwatch.createStarted();

        Set<Long> orgIds = Sets.newHashSet();
        for (List<OncallShiftNotificationProperties> oncallShiftNotificationProperties
                : shiftsWithNotifications.values()) {

            orgIds.addAll(oncallShiftNotificationProperties.stream()
                    .map(OncallShiftNotificationProperties::getOrgId)
                    .collect(Collectors.toSet()));
        }

        Map<Long, Boolean> processingEnabledForOrgsMap = Maps.newHashMap();

        // As this map is filled, every shift takes the DISABLED branch below, and no event is
        // sent.
        for (Long orgId : orgIds) {

            // Processing is disabled for every organization.
            processingEnabledForOrgsMap.put(orgId, false);
        }

        List<UUID> completedReminders = Lists.newArrayList();
        List<UUID> failedReminders = Lists.newArrayList();
        List<UUID> disabledReminders = Lists.newArrayList();

        boolean firstEventSent = false;

        for (Map.Entry<Long, List<OncallShiftNotificationProperties>> notificationsPerShift
                : shiftsWithNotifications.entrySet()) {

            List<OncallShiftNotificationProperties> oncallShiftNotificationProperties = notificationsPerShift
                    .getValue();

            if (oncallShiftNotificationProperties.isEmpty()) {

                continue;
            }

            // The whole shift is treated as belonging to the organization of its first
            // notification, since shifts are grouped by shift id only.
            long orgId = oncallShiftNotificationProperties.get(0).getOrgId();
            List<UUID> failedRemindersPerShift = Lists.newArrayList();

            OncallShiftNotificationStatus status;

            if (Boolean.TRUE.equals(processingEnabledForOrgsMap.get(orgId))) {

                // The delay is applied before every event except the first one sent in this call,
                // which spaces out consecutive events.
                waitBetweenEvents(serviceRepo, firstEventSent, orgId);

                status = createOncallReminderEvent(serviceRepo, oncallShiftNotificationProperties,
                        failedRemindersPerShift);
                firstEventSent = true;
            }
            else {

                status = OncallShiftNotificationStatus.DISABLED;
            }

            // A notification that failed on its own is marked FAILED even when its shift's event
            // succeeded. The rest take the shift's status.
            for (OncallShiftNotificationProperties oncallNtfn : oncallShiftNotificationProperties) {

                // Mark any notifications that failed individually as failed.
                if (failedRemindersPerShift.contains(oncallNtfn.getUuid())) {

                    failedReminders.add(oncallNtfn.getUuid());
                    metrics.addCountMetric(METRIC_NOTIFICATION_CREATE_FAILED_COUNT, 1);
                }
                else {

                    // Batch the remaining notifications by the status of their shift.
                    switch (status) {
                        case COMPLETED:

                            completedReminders.add(oncallNtfn.getUuid());
                            metrics.addCountMetric(METRIC_NOTIFICATION_CREATED_COUNT, 1);
                            break;
                        case FAILED:

                            failedReminders.add(oncallNtfn.getUuid());
                            metrics.addCountMetric(METRIC_NOTIFICATION_CREATE_FAILED_COUNT, 1);
                            break;
                        case DISABLED:

                            disabledReminders.add(oncallNtfn.getUuid());
                            metrics.addCountMetric(METRIC_NOTIFICATION_DISABLED_COUNT, 1);
                            break;
                        // Any other status leaves the notification in none of the lists, so it
                        // stays PENDING.
                        default:
                            break;
                    }
                }
            }
        }

        // Update all the completed notifications
        serviceRepo
                .getOncallShiftNotificationService()
                .updateStatus(completedReminders, OncallShiftNotificationStatus.COMPLETED);

        // Update all the failed notifications
        serviceRepo
                .getOncallShiftNotificationService()
                .updateStatus(failedReminders, OncallShiftNotificationStatus.FAILED);

        // Update all the disabled notifications
        serviceRepo
                .getOncallShiftNotificationService()
                .updateStatus(disabledReminders, OncallShiftNotificationStatus.DISABLED);

        LOGGER.info("Processing {0} oncall reminders completed in: {1}",
                shiftsWithNotifications.size(), stopwatch.toString());
    }

    /**
     * Delay the current thread based on a company constant value.
     *
     * @param serviceRepo The service client object
     * @param firstEventSent Whether or not the first event has been sent.
     * @param orgId The organization id.
     */
    private void waitBetweenEvents(ServiceRepo serviceRepo, boolean firstEventSent, long orgId) {

        // The delay comes from the company constant for the organization, with 2000 milliseconds
        // used as the default argument. A value of zero or less sends with no delay.
        int millisecondsPerEvent = serviceRepo.getCompanyConstantService().getIntegerValue(orgId,
                ConstantKey.XM_NUMBER_OF_MILLISECONDS_PER_EVENT,
                2000);

        if (millisecondsPerEvent > 0 && firstEventSent) {
            try {

                // If the sleep is interrupted, the interruption is logged and sending continues
                // without the remaining delay.
                Thread.sleep(millisecondsPerEvent);
            }
            catch (InterruptedException e) {

                LOGGER.info(String.format("Thread for %1$s was supposed to sleep for %2$d milliseconds. Needs to be"
                        + " investigated if this interruption happens often.",
                        OncallReminderSenderJob.class.getSimpleName(), millisecondsPerEvent), e);
            }
        }
    }

    /**
     * Send the oncall reminder event for given oncall reminder notification properties.
     *
     * @param serviceRepo                     The service client object
     * @param oncallShiftNotificationPropertiesList The list of properties for which a oncall reminder
     *                                              needs to be sent
     * @param failedRemindersPerShift the list of reminder notifications to be marked as failed.
     * @return status that records whether the oncall reminder notification created successfully
     */
    @VisibleForTesting
    OncallShiftNotificationStatus createOncallReminderEvent(ServiceRepo serviceRepo,
            List<OncallShiftNotificationProperties> oncallShiftNotificationPropertiesList,
            List<UUID> failedRemindersPerShift) {

        List<OncallShiftNotificationProperties> notificationPropertiesToProcess = Lists.newArrayList();
        boolean eventCreated = false;

        Map<Long, List<String>> devicesPerPerson = Maps.newHashMap();

        for (OncallShiftNotificationProperties oncallNtfn : oncallShiftNotificationPropertiesList) {

            try {
                long personId = oncallNtfn.getPersonId();
                OncallReminder reminderConfig = oncallReminderService.findByPersonId(personId);

                // A person with reminders turned off has the notification marked failed
                // individually, and it is left out of the event.
                if (!reminderConfig.isRemindersEnabled()) {

                    failedRemindersPerShift.add(oncallNtfn.getUuid());
                    continue;
                }

                notificationPropertiesToProcess.add(oncallNtfn);
                List<String> deviceNames = oncallReminderService.getOncallReminderConfiguredDeviceNames(personId);
                devicesPerPerson.put(personId, deviceNames);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("SENDING ONCALL REMINDERS: " + oncallNtfn.toString());
                }
            }
            catch (Exception e) {
                // A notification that throws here is neither sent nor listed as failed, so it
                // takes the status of the shift's event.
                LOGGER.error("Error in sending oncall reminder:", e);
            }
        }

        try {

            // A single event is sent per shift with all eligible notifications and their devices.
            // It is sent even when no notification qualified.
            eventCreated = serviceRepo.getNotificationService()
                    .sendOncallReminderNotification(notificationPropertiesToProcess, devicesPerPerson);
        }
        catch (ValidationException e) {
            LOGGER.error("Error in sending oncall reminder:", e);
        }

        // A ValidationException leaves eventCreated false and yields FAILED. Any other exception
        // from the send propagates out of this method.
        return eventCreated ?
                OncallShiftNotificationStatus.COMPLETED :
                OncallShiftNotificationStatus.FAILED;
    }
}
