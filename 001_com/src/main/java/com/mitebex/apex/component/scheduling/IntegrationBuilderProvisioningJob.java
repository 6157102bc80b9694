/*
 * A Quartz job class that can seed a repeating integration builder provisioning job for the
 * default organization's customer through the scheduling service SDK. migrateJob reads the default
 * organization and passes it to scheduleIntegrationBuilderProvisioningJob. That method names the
 * job after the customer id, builds a trigger that repeats forever from the class cron expression
 * starting now in UTC, logs a seeding message, and submits the job for that customer. Its
 * collaborators come in through the constructor rather than through setters.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.IntegrationBuilderProvisioningService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.scheduling.IntegrationBuilderProvisioningJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.logging.Action;
import com.quabelor.scheduler.shared.logging.MessageFormatTemplate;

import java.time.Instant;
import java.time.ZoneId;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class IntegrationBuilderProvisioningJob extends AlarmPointObject implements Job {

    private final IntegrationBuilderProvisioningService integrationBuilderProvisioningService;
    private final CompanyConstantService companyConstantService;
    private final OrganizationService organizationService;
    private final SchedulingServiceSdk schedulingServiceSdk;

    /**
     * As a Quartz cron expression this means second 0, every minute from minute 0, any hour, every
     * day from day 1, so it fires at second zero of every minute.
     */
    private static final String CRON_INTEGRATION_BUILDER_PROVISIONING_JOB = "0 0/1 * 1/1 * ? *";
    private static final FormattedLogging LOG = FormattedLogging
            .getLogger(IntegrationBuilderProvisioningJob.class);

    public IntegrationBuilderProvisioningJob(
            final @NotNull IntegrationBuilderProvisioningService integrationBuilderProvisioningService,
            final @NotNull CompanyConstantService companyConstantService,
            final @NotNull OrganizationService organizationService,
            final @NotNull SchedulingServiceSdk schedulingServiceSdk) {
        this.integrationBuilderProvisioningService = integrationBuilderProvisioningService;
        this.companyConstantService = companyConstantService;
        this.organizationService = organizationService;
        this.schedulingServiceSdk = schedulingServiceSdk;
    }

    @Override
    public void execute(JobExecutionContext context) {

    }

    private void scheduleIntegrationBuilderProvisioningJob(Organization org) {

        final String jobName = createJobName(org.getCustomerId());

        final ScheduledJob job = IntegrationBuilderProvisioningJobDO.newBuilder()
                .useRandomId()
                .trigger(ScheduleTriggerDO.newRepeatingForeverTrigger(
                        Instant.now().atZone(ZoneId.of("UTC")),
                        CRON_INTEGRATION_BUILDER_PROVISIONING_JOB))
                .jobName(jobName)
                .build();

        LOG.info(MessageFormatTemplate.toSchedulingMessage(job, org.getCustomerId(), Action.SEEDING));
        schedulingServiceSdk.submit(job, org.getCustomerId());
    }

    /**
     * For a customer id u, the name is the string form of u followed by
     * ".IntegrationBuilderProvisioningJob", so each customer gets a distinct name.
     */
    private String createJobName(UUID customerId) {
        return customerId + ".IntegrationBuilderProvisioningJob";
    }

    public void migrateJob() {

        final Organization defaultOrg = organizationService.getDefaultOrganization();
        scheduleIntegrationBuilderProvisioningJob(defaultOrg);
    }
}
