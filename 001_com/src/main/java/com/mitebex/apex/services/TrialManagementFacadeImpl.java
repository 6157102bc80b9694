/*
 * Runs the lifecycle of trial organizations and free instances. It converts expired trials or
 * terminates them and schedules their deletion, and reschedules expiry checks for trials that are
 * still running. Deletion jobs purge an organization once its delete instant has passed; otherwise
 * they submit the job again. Seeding all organizations reuses the same per-organization expiry
 * check. Idle free instances are purged, and the rest get a new expiry. The four collaborators are
 * injected through setters and must all be set before any public method runs.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.location.OrgProductTier;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.services.trials.TrialPromotionService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.reference.OrganizationReferenceDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.domain.scheduling.TrialDeletionJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.TrialExtendedJobDO;
import com.quabelor.scheduler.shared.logging.Action;
import com.quabelor.scheduler.shared.logging.MessageFormatTemplate;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;

public class TrialManagementFacadeImpl extends AlarmPointObject implements TrialManagementFacade {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(TrialManagementFacadeImpl.class);

    private CompanyConstantService companyConstantService;
    private OrganizationService organizationService;
    private TrialPromotionService trialPromotionService;
    private SchedulingServiceSdk schedulingServiceSdk;

    /**
     * Six fields with seconds first; the leading 0 makes each run fire at second zero.
     */
    private static final String CRON_FOR_TRIAL_EXTENDED_JOB = "0 0/1 * 1/1 * ?"; // Once every minute

    @Override
    @Deprecated
    public void endViralTrials() {
    }

    @Override
    public void endViralTrial(final UUID customerId) {
        // A missing organization, a non-trial or a free instance ends here with no job scheduled,
        // so no further expiry check follows for it.
        Organization org = organizationService.getOrganization(customerId);
        if (org == null || organizationService.isNotTrial(org) || organizationService.isFreeInstance(org.getId())) {
            // no organization, not a trial, or instance is free instance
            return;
        }
        // The tier is read only to choose the branch in the expired case below.
        OrgProductTier productTier = organizationService.getConstantOrgProductTier(org.getId());
        // Without an expiry date there is nothing to compare against and no time to schedule the
        // next check.
        if (organizationService.getTrialExpiryLocalDate(org) == null) {
            // no trial expiry date
            return;
        }

        // Read once so that exactly one of the two following blocks runs.
        boolean isExpired = organizationService.isTrialExpired(org);
        
        if (isExpired) {
            // Step 1: convert the expired trial, or set the company status to terminated and schedule its deletion
            if (productTier == OrgProductTier.TRIAL && org.getStatus() == OrganizationStatus.ACTIVE) {
                LOGGER.info("Trial company [ id={0}, name={1} ] has expired; converting to quabeLor for Teams", org.getId(), org.getName());
                trialPromotionService.convertTrialToQuabelorForTeams(org);
            } else {
                LOGGER.info("Legacy Trial company [ id={0}, name={1} ] has expired; setting its state as TERMINATED", org.getId(), org.getName());
                organizationService.setOrganizationStatus(org, OrganizationStatus.TERMINATED);
                scheduleTrialDeletionJob(org);
            }
        }

        // The expired path schedules no further expiry job, so this is the only place the check
        // repeats itself.
        if (!isExpired) {
            Instant trialExpiryInstant = organizationService.getTrialExpiryInstant(org);
            
            if (trialExpiryInstant != null) {
                // Step 2: schedule the next expiry check a day after the trial expiry
                ZonedDateTime triggerTime = trialExpiryInstant.atZone(ZoneId.of("UTC")).plusDays(1);
                organizationService.scheduleTrialExpiryJob(org, triggerTime);
            }
        }
    }

    @Override
    @Deprecated
    public void purgeViralTrials() {
    }

    @Override
    public void purgeViralTrial(final UUID customerId) {

        Organization org = organizationService.getOrganization(customerId);
        // Deletion happens only after the delete instant and never for a free instance. Every
        // other case submits a fresh one-time deletion job.
        if (isToBeDeleted(org)) {
            LOGGER.info(
                    "trialDeletionMessageHandler: The Viral Trial Deletion Date has been reached and the TERMINATED company [ id={0}, name={1}] " +
                            "is now going to be deleted from the system.",
                    org.getId(), org.getName());
            // This is reached only when isToBeDeleted returned true.
            organizationService.purgeOrganization(org);
        } else {
            // not due for deletion, reschedule the trial delete job
            scheduleTrialDeletionJob(org);
        }
    }

    @Override
    public void scheduleTrialExtensionJob(){
        Organization defaultOrg = organizationService.getDefaultOrganization();

        LOGGER.info("Schedule trial extension job to the scheduling service.");
        // Both the job name and the submitting customer come from the default organization, not
        // from any trial.
        String jobName = defaultOrg.getCustomerId() + ".TrialExtendedJob";
        // Each call builds a job with a new random id, starting from the current time.
        ScheduledJob job = TrialExtendedJobDO.newBuilder()
                .id(UUID.randomUUID())
                .trigger(ScheduleTriggerDO.newRepeatingForeverTrigger(Instant.now().atZone(ZoneId.of("UTC")), CRON_FOR_TRIAL_EXTENDED_JOB))
                .jobName(jobName)
                .build();
        schedulingServiceSdk.submit(job, defaultOrg.getCustomerId());
    }

    /**
     * Returns true only when a delete instant exists, the current time is strictly after it, and
     * the organization is not a free instance. An instant equal to now returns false.
     */
    private boolean isToBeDeleted(final Organization organization) {
        Instant expiryDate = organizationService.getTrialDeleteInstant(organization);

        if (expiryDate == null) {
            return false;
        }

        Instant now = Instant.now();

        return now.isAfter(expiryDate) && !organizationService.isFreeInstance(organization.getId());
    }

    private void scheduleTrialDeletionJob(Organization org) {
        LOGGER.info("Sending trial deletion scheduled job to the scheduling service for Trial Company [ id={0}, name={1}]", 
                org.getId(), org.getName());
        // With no delete instant, only a log line is written and nothing is submitted.
        Instant instant = organizationService.getTrialDeleteInstant(org);
        if (instant == null) {
            LOGGER.info("Cannot schedule trial deletion for Trial Company [ id={0}, name={1} ]. Company has NULL deletion date", org.getId(),
                    org.getName());
            return;
        }

        // The one-time trigger fires at the delete instant in UTC. The job carries the
        // organization's customer id.
        ScheduledJob job = TrialDeletionJobDO.newBuilder().id(UUID.randomUUID())
                .trigger(ScheduleTriggerDO.newOneTimeTrigger(instant.atZone(ZoneId.of("UTC"))))
                .organization(new OrganizationReferenceDO(org.getCustomerId()))
                .build();
        LOGGER.info(MessageFormatTemplate.toSchedulingMessage(job, org.getCustomerId(), Action.SEEDING));
        schedulingServiceSdk.submit(job, org.getCustomerId());
    }

    @Override
    public void migrateTrialExpiriesAndDeletions() {
        LOGGER.info("Seeding trial expiry and deletion jobs for all installation orgs to the scheduler service");
        Set<Organization> organizations = organizationService.getAllOrganizations();
        for(Organization org :organizations) {
            UUID customerId = org.getCustomerId();
            LOGGER.info("Seeding trial expiry or deletion job to the scheduler service for Trial Company [ customerId={0}, name={1} ]", customerId,
                    org.getName());
            // endViralTrial's own guards skip non-trials, so every organization can be passed
            // here.
            endViralTrial(customerId);
        }
    }
    
    /**
     * Deletes idle free instances. Instances that are not idle, or not configured
     * to be deleted, get their free instance expiry rescheduled.
     */
    @Override
    public void purgeIdleFreeInstances() {
        organizationService
                .getAllFreeInstance()
                .stream()
                .forEach(o -> {
                    // When deletion is not enabled for the instance, its expiry is pushed forward
                    // by the configured idle period. When the constant is unset, the period is 30
                    // days from now.
                    if (!companyConstantService.getConstantBooleanValue(o.getId(), ConstantKey.DELETE_INACTIVE_FREE_INSTANCE)) {
                        LOGGER.info("Organization id={} is not configured to delete free instance", o.getCustomerId());
                        int idleDays = companyConstantService.getIntegerValue(o.getId(), ConstantKey.DELETE_FREE_INSTANCE_IDLE_DURATION, 30);
                        trialPromotionService.scheduleFreeInstanceExpiry(o, Instant.now().plus(Duration.ofDays(idleDays)));
                        return;
                    }

                    // The key tells whether the instance is idle. The right value is the instant
                    // used as the next expiry when it is not idle.
                    Pair<Boolean, Instant> accessInfo = organizationService.checkIdle(o);
                    if (accessInfo.getKey()) {
                        LOGGER.info("Delete idle instance orgId={0} name={1}", o.getId(), o.getName());
                        // The organization is marked deleted before it is purged.
                        organizationService.markOrganizationDeleted(o);
                        organizationService.purgeOrganization(o);
                    }else {
                        trialPromotionService.scheduleFreeInstanceExpiry(o, accessInfo.getRight());
                    }
                });
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setTrialPromotionService(TrialPromotionService trialPromotionService) {
        this.trialPromotionService = trialPromotionService;
    }

    public void setSchedulingServiceSdk(SchedulingServiceSdk schedulingServiceSdk) {
        this.schedulingServiceSdk = schedulingServiceSdk;
    }

}
