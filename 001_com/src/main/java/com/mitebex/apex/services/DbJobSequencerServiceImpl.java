/*
 * Seeds one repeating scheduled job for the default organization's customer instance, and reports
 * whether the feature is enabled for any active organization. sendScheduledJob resolves the
 * default organization's customer id and looks up its instance through the customer config client.
 * It then builds a job whose key joins the job type, the database replication group and the
 * instance name, and submits it through the scheduling SDK. isDbSequencerToggled reads a boolean
 * company constant for each active organization. Every collaborator arrives through the
 * constructor and is held in a final field.
 */
package com.mitebex.apex.services;

import com.cronutils.utils.VisibleForTesting;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.customerconfig.client.command.XmCustomerInstance;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.scheduling.DbSequencerJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.logging.Action;
import com.quabelor.scheduler.shared.logging.MessageFormatTemplate;

import java.time.Instant;
import java.util.Arrays;
import java.util.UUID;

import org.apache.logging.log4j.Level;

public class DbJobSequencerServiceImpl implements DbJobSequencerService {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(DbJobSequencerServiceImpl.class);
    private final CompanyConstantService companyConstantService;
    private final OrganizationService organizationService;
    private final SchedulingServiceSdk schedulingServiceSdk;
    private final CustomerConfigClient customerConfigClient;
    private final static FormattedLogging LOG = FormattedLogging.getLogger(DbJobSequencerServiceImpl.class);

    /**
     * The constant's name becomes both the job name and the first part of its key.
     */
    public enum JobType {
        EPIC, DBM, UPLOADS
    }

    public DbJobSequencerServiceImpl(
        CompanyConstantService companyConstantService,
        OrganizationService organizationService,
        SchedulingServiceSdk schedulingServiceSdk,
        CustomerConfigClient customerConfigClient
    ) {
        this.companyConstantService = companyConstantService;
        this.organizationService = organizationService;
        this.schedulingServiceSdk = schedulingServiceSdk;
        this.customerConfigClient = customerConfigClient;
    }

    @Override public void sendScheduledJob(final JobType jobType, final String cron, final Instant startTime) {
        // The default organization's customer UUID selects the instance and is also passed to
        // submit with the job.
        final UUID defaultOrgId = this.organizationService.getDefaultOrganization().getCustomerId();
        // Only the customer id string is supplied; the first argument is null.
        final XmCustomerInstance customerInstance = this.customerConfigClient.getCustomerInstance(null, defaultOrgId.toString());
        // Fails before any job is built when the config holds no instance for this id.
        if(customerInstance == null) {
            throw new IllegalStateException(
                "Customer instance not found in customer config for org uuid " + defaultOrgId);
        }
        final String instanceName = customerInstance.getInstance();
        LOGGER.log(Level.INFO, "Seeding type=DbJobSequencer for instance=" + instanceName);
        // Each call gets a random id, while the key is deterministic. For type EPIC on instance
        // prod1 with no dbRepGroup attribute, the key is
        // EPIC|postgres-leader-prod1.query.consul|prod1. The trigger repeats forever on the cron
        // expression, starting at startTime.
        final ScheduledJob job = DbSequencerJobDO.newBuilder().useRandomId()
            .jobKey(createJobKey(jobType, instanceName, defaultOrgId)).jobName(jobType.toString())
            .trigger(ScheduleTriggerDO.newRepeatingForeverTrigger(startTime, cron)).build();
        LOG.info(MessageFormatTemplate.toSchedulingMessage(job, defaultOrgId, Action.SEEDING));
        this.schedulingServiceSdk.submit(job, defaultOrgId);
    }

    @Override
    public boolean isDbSequencerToggled(){
        // True as soon as one active organization has ENABLE_DBJOBSEQUENCER_JOB set; anyMatch
        // stops at that first match, and no active organizations give false.
        return this.organizationService.getAllOrganizationIdsWithStatus(Arrays.asList(OrganizationStatus.ACTIVE)).stream()
                .anyMatch(orgId -> this.companyConstantService.getConstantBooleanValue(orgId, ConstantKey.ENABLE_DBJOBSEQUENCER_JOB));
    }

    /**
     * Looks the customer instance up again by customerId instead of reusing the caller's result;
     * if that lookup returns null, reading its attributes throws NullPointerException.
     */
    @VisibleForTesting String createJobKey(final JobType jobType, final String instance, final UUID customerId) {
        final String separator = "|";
        final XmCustomerInstance customerInstance = this.customerConfigClient.getCustomerInstance(null, customerId.toString());
        // getOrDefault evaluates createDbCluster even when dbRepGroup is present, but uses its
        // result only when the attribute is absent.
        return String.format("%s%s%s%s%s", jobType, separator,
            customerInstance.getAttributes().getOrDefault("dbRepGroup", createDbCluster(instance)), separator,
            instance);
    }

    // Builds the consul name of the instance's leader database, e.g. postgres-leader-xxxx.query.consul.
    // Used only when the customer config has no 'dbRepGroup' attribute for the instance.
    private String createDbCluster(final String instance) {
        return "postgres-leader-" + instance + ".query.consul";
    }
}
