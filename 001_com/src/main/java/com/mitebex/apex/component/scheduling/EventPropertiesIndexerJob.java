/*
 * A Quartz job class that can also build and submit a repeating event properties indexer job to
 * the scheduling service SDK for the default organization's customer.
 * scheduleEventPropertiesIndexerJob reads the default organization and names the job after its
 * customer id. It then builds a trigger that repeats forever from the class's cron expression,
 * starting now in UTC, logs a seeding message and submits the job. All collaborators arrive
 * through setters, and the organization service and the SDK must be set before scheduling.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.services.autocomplete.EventPropertyKeyService;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.scheduling.EventsPropertyIndexerJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.logging.Action;
import com.quabelor.scheduler.shared.logging.MessageFormatTemplate;

import java.time.Instant;
import java.time.ZoneId;
import java.util.UUID;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class EventPropertiesIndexerJob extends AlarmPointObject implements Job {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EventPropertiesIndexerJob.class);

    private EventPropertyKeyService eventPropertyKeyService;
    private OrganizationService organizationService;
    private CompanyConstantService companyConstantService;
    private SchedulingServiceSdk schedulingServiceSdk;

    public static final String NEXT_START_INSTANT = "nextStartInstant";
    public static final int DEFAULT_TIME_PERIOD_DAYS = 7;

    /**
     * Read as a Quartz cron expression with seconds first, this fires at second zero of every
     * minute of every day.
     */
    public static final String CRON_EVENT_PROPERTIES_INDEXER = "0 * * * * ? *";

    @Override
    public void execute(JobExecutionContext context) {
    }

    protected void scheduleEventPropertiesIndexerJob() {
        final Organization org = organizationService.getDefaultOrganization();
        final UUID customerId = org.getCustomerId();

        // The name is the customer UUID followed by ".EventPropertiesIndexerJob", so each customer
        // gets its own name.
        final String jobName = customerId + ".EventPropertiesIndexerJob";
        // The job id comes from useRandomId while the name stays fixed per customer. The trigger
        // starts at the current instant in UTC and repeats on the cron expression above.
        final ScheduledJob job = EventsPropertyIndexerJobDO.newBuilder()
                .useRandomId()
                .trigger(ScheduleTriggerDO.newRepeatingForeverTrigger(
                        Instant.now().atZone(ZoneId.of("UTC")),
                        CRON_EVENT_PROPERTIES_INDEXER))
                .jobName(jobName)
                .build();

        LOGGER.info(MessageFormatTemplate.toSchedulingMessage(job, customerId, Action.SEEDING));
        schedulingServiceSdk.submit(job, customerId);
    }

    public void setEventPropertyKeyService(final EventPropertyKeyService eventPropertyKeyService) {
        this.eventPropertyKeyService = eventPropertyKeyService;
    }

    public void setOrganizationService(final OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setCompanyConstantService(final CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setSchedulingServiceSdk(final SchedulingServiceSdk schedulingServiceSdk) {
        this.schedulingServiceSdk = schedulingServiceSdk;
    }


}
