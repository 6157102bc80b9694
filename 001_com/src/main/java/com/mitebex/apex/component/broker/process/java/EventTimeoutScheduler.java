/*
 * Schedules a one-time check that runs once an event's timeout has passed; EventRunnerImpl.run
 * calls it after posting that event's notifications. The timeout is the event metadata's duration
 * in seconds, or three hours if that is blank. The job is submitted to the scheduling service
 * under the customer id of the event's organization. Both collaborators must be injected through
 * the setters before scheduling.
 */
package com.mitebex.apex.component.broker.process.java;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.scheduling.CheckEventTimeoutJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class EventTimeoutScheduler {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EventRunnerImpl.class);
    private SchedulingServiceSdk schedulingServiceSdk;
    private OrganizationService organizationService;
    private static final Duration DEFAULT_EVENT_TIMEOUT = Duration.ofHours(3);

    public void scheduleEventTimeoutCheck(Event event) {
        // The trigger time is the current instant plus the timeout; a duration of "600" fires ten
        // minutes from now.
        Instant when = Instant.now().plus(getEventTimeout(event));

        // Each call builds a fresh job with a random id, so calling this twice for one event
        // submits two separate jobs.
        CheckEventTimeoutJobDO checkTimeoutJob = CheckEventTimeoutJobDO.newBuilder()
                .id(UUID.randomUUID())
                .trigger(ScheduleTriggerDO.newOneTimeTrigger(when.toEpochMilli()))
                .event(event.getUUID())
                .build();

        // The event's company id is resolved to its organization, whose customer id is passed
        // along with the job submission.
        Organization organization = organizationService.getOrganization(event.getCompanyId());
        schedulingServiceSdk.submit(checkTimeoutJob, organization.getCustomerId());
        LOGGER.info("Scheduled CheckEventTimeout jobId={0} for event uuid={1} at={2}", checkTimeoutJob.getId(), event.getUUID(), when.toString());
    }

    // Get event timeout from the event's duration in seconds. Uses the default timeout (3 hours) if none provided
    private static Duration getEventTimeout(Event event) {
        String handlingDurationSecs = event.getEventMetadata().getDuration();
        // Null, empty or whitespace-only durations fall back to the default; a non-numeric value
        // makes parseInt throw NumberFormatException to the caller, and "5400" gives 90 minutes.
        if (StringUtils.isNotBlank(handlingDurationSecs)) {
            return Duration.ofSeconds(Integer.parseInt(handlingDurationSecs));
        }
        return DEFAULT_EVENT_TIMEOUT;
    }

    public void setSchedulingServiceSdk(SchedulingServiceSdk schedulingServiceSdk) {
        this.schedulingServiceSdk = schedulingServiceSdk;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }
}
