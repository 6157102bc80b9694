/*
 * Manages scheduled messages, each stored as an event template and registered with a persistent
 * Quartz scheduler, and also with the scheduling service SDK when the template is a communication
 * plan template. Add and update save the template, build a Quartz job and cron trigger keyed by
 * the template id, and submit a matching SDK job. Delete removes the SDK job, the database row and
 * the Quartz job. A firing arrives either from Quartz through processQuartzScheduledMessage or
 * from the SDK as a reminder. Both paths meet in the private processScheduledMessage, which counts
 * down occurrences, checks the end time and then calls injectEvent to send the message. Read
 * methods rebuild ScheduledMessage views from stored templates by reconstructing a
 * CronTriggerImpl.
 */
package com.mitebex.apex.services;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.Gson;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.scheduling.JobParameter;
import com.mitebex.apex.component.scheduling.JobType;
import com.mitebex.apex.component.scheduling.SchedulableAPEJobs;
import com.mitebex.apex.component.scheduling.quartz.SchedulerManager;
import com.mitebex.apex.component.scheduling.quartz.TriggerFilter;
import com.mitebex.apex.component.scheduling.quartz.TriggerFilterStrategy;
import com.mitebex.apex.dao.hibernate.EventTemplateDAO;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.event.EventTemplateImpl;
import com.mitebex.apex.model.event.EventTemplateSchedule;
import com.mitebex.apex.model.event.EventTemplateScheduleImpl;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.scheduling.ScheduledMessage;
import com.mitebex.apex.model.scheduling.ScheduledMessageImpl;
import com.mitebex.apex.model.time.ScheduleFrequency;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.scheduling.ScheduledMessagingService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.gwt.group.shared.RecurrenceType;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.properties.PropertyService;
import com.quabelor.reb.util.EventMetadataUtil;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;
import com.quabelor.scheduler.shared.domain.reminders.ScheduledMessageReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.DeleteJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledMessageJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.UpdateJobDO;

import fj.data.Either;

import java.text.ParseException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * The class holds no state apart from its injected collaborators. Each collaborator field stays
 * null until its setter runs, so every service method needs the relevant setters called before it
 * is used.
 */
public class ScheduledMessagingServiceImpl implements ScheduledMessagingService {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ScheduledMessagingServiceImpl.class);

    /**
     * Every Quartz trigger is named TRIGGER_NAME_PREFIX plus the template id and placed in this
     * group; template 42, for example, gives ScheduledMessageTrigger-42. Add and update both build
     * this same key, so the trigger listener match and the rescheduling point at one trigger.
     */
    public static final String TRIGGER_GROUP_NAME = "ScheduledMessageTriggers";
    public static final String TRIGGER_NAME_PREFIX = "ScheduledMessageTrigger-";

    private EventTemplateDAO eventTemplateDAO;
    private NotificationService notificationService;
    /**
     * This Quartz-backed manager adds trigger listeners and schedules and deletes jobs. It is
     * separate from the SDK, which is used only for communication plan templates.
     */
    private SchedulerManager persistentScheduleManager;
    private SubscriptionService subscriptionService;
    private ApplicationMessageDeliveryService applicationMessageDeliveryService;
    private PropertyService propertyService;
    /**
     * Jobs go to the SDK as ScheduledMessageJobDO, UpdateJobDO or DeleteJobDO, each submitted with
     * the owning organization's customer id.
     */
    private SchedulingServiceSdk schedulingServiceSdk;
    private CompanyConstantService companyConstantService;

    @Override
    public EventTemplateDAO getEventTemplateDAO() {
        return this.eventTemplateDAO;
    }

    @Override
    public void setEventTemplateDAO(EventTemplateDAO eventTemplateDAO) {
        this.eventTemplateDAO = eventTemplateDAO;
    }

    @Override
    public NotificationService getNotificationService() {
        return this.notificationService;
    }

    @Override
    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    /**
     * @return the applicationMessageDeliveryService
     */
    public ApplicationMessageDeliveryService getApplicationMessageDeliveryService() {
        return applicationMessageDeliveryService;
    }

    /**
     * @param applicationMessageDeliveryService the applicationMessageDeliveryService to set
     */
    public void setApplicationMessageDeliveryService(ApplicationMessageDeliveryService applicationMessageDeliveryService) {
        this.applicationMessageDeliveryService = applicationMessageDeliveryService;
    }

    /**
     * @return the propertyService
     */
    public PropertyService getPropertyService() {
        return propertyService;
    }

    /**
     * @param propertyService the propertyService to set
     */
    public void setPropertyService(PropertyService propertyService) {
        this.propertyService = propertyService;
    }


    @Override
    public SchedulerManager getPersistentSchedulerManager() {
        return this.persistentScheduleManager;
    }

    @Override
    public void setPersistentSchedulerManager(SchedulerManager manager) {
        this.persistentScheduleManager = manager;
    }

    @Override
    public Boolean addScheduledMessage(ScheduledMessage scheduledMessage) {
        // The template is saved first, and its id is read afterwards for the job name, the job
        // data and the trigger name.
        EventTemplate theTemplate = scheduledMessage.getEventTemplate();
        theTemplate.setCronExpression(scheduledMessage.getCronTrigger().getCronExpression());
        this.eventTemplateDAO.saveEventTemplate(theTemplate);

        final JobType schMesgJobType = SchedulableAPEJobs.SCHEDULED_MESSAGE;
        // The job name is the job type name, a dash and the template id, for example "<name>-42".
        // Both delete methods rebuild exactly this string to remove the job, so the format must
        // stay the same in all three places.
        final String jobName = schMesgJobType.getName() + "-" + theTemplate.getId();
        // The job data map carries the template id under the key EventTemplateId and the bean name
        // under the BEAN_NAME parameter. These are the values the job receives when Quartz fires
        // it.
        final JobDetail scheduledMessageJob = JobBuilder.newJob(schMesgJobType.getJobClass())
                .withIdentity(jobName, schMesgJobType.getGroup())
                .usingJobData("EventTemplateId", theTemplate.getId())
                .usingJobData(JobParameter.BEAN_NAME.toString(), schMesgJobType.getBeanName())
                .build();

        try {
            // Create Trigger and TriggerListener for the scheduled message/timer
            String triggerName = TRIGGER_NAME_PREFIX + theTemplate.getId();
            // The TriggerFilter listener is bound to this one trigger key only, so other triggers
            // in the scheduler are not filtered by it.
            getPersistentSchedulerManager().addTriggerListener(
                    new TriggerFilter(),
                    KeyMatcher.keyEquals(TriggerKey.triggerKey(TRIGGER_GROUP_NAME, triggerName)));

            // The caller's trigger is rebuilt through its own builder, which keeps its cron
            // schedule and dates but replaces its identity with the fixed group and the
            // per-template name.
            CronTrigger cronTrigger = (CronTrigger) scheduledMessage.getCronTrigger().getTriggerBuilder()
                    .withIdentity(triggerName, TRIGGER_GROUP_NAME)
                    .build();

            // Set the filter strategy for this trigger
            cronTrigger.getJobDataMap().put("filter.strategy", TriggerFilterStrategy.STALE_TRIGGER);

            // A trigger that has already ended cannot be scheduled
            if (cronTrigger.getEndTime() != null && cronTrigger.getEndTime().before(Calendar.getInstance().getTime())) {
                throw new SchedulerException();
            }

            // The SDK job is submitted and the template saved with its schedule before Quartz is
            // called. If scheduleJob then throws, the catch below also removes the SDK job,
            // because the template being deleted now carries the job id.
            createSchedulingServiceTrigger(theTemplate, cronTrigger);

            // Schedule the job with the trigger
            getPersistentSchedulerManager().scheduleJob(scheduledMessageJob, cronTrigger);

        } catch (SchedulerException e) {
            // Any SchedulerException, including the ended-trigger case, deletes the template row
            // together with both scheduler entries and returns false. The caller is left with a
            // template id that no longer exists.
            deleteScheduledMessage(theTemplate.getId());
            return false;
        }
        return true;
    }

    @Override
    public void deleteScheduledMessage(long eventTemplateId) {
        EventTemplate eTemp = getEventTemplateDAO().getEventTemplateById(eventTemplateId);
        if (eTemp != null) {
            deleteSchedulingServiceTrigger(eTemp);

            // Delete template from the database
            getEventTemplateDAO().deleteEventTemplate(eTemp);
            final JobType schMesgJobType = SchedulableAPEJobs.SCHEDULED_MESSAGE;
            final String jobName = schMesgJobType.getName() + "-" + eventTemplateId;
            try {
                getPersistentSchedulerManager().deleteJob(jobName, schMesgJobType.getGroup());
            } catch (SchedulerException e) {
                LOGGER.error("Cannot delete a scheduled message with event-template-id = " + eventTemplateId, e);
            }
        }
    }

	/**
	 * Only communication plan templates are sent to the SDK. A new job with a random UUID is
	 * submitted, its id is stored on a new schedule entity, and the next fire time is computed and
	 * kept beside it before the template is saved again.
	 */
	private void createSchedulingServiceTrigger(EventTemplate theTemplate, CronTrigger cronTrigger) {
		if (isCommunicationPlanTemplate(theTemplate)) {
			UUID customerId = theTemplate.getOwner().getOrganization().getCustomerId();
			ScheduleTriggerDO trigger = getScheduleTriggerDO(theTemplate);
			ScheduledMessageJobDO job = new ScheduledMessageJobDO(UUID.randomUUID(), trigger);
			
			schedulingServiceSdk.submit(job, customerId);
			
			EventTemplateSchedule schedule = new EventTemplateScheduleImpl();
			schedule.setEventTemplate(theTemplate);
			schedule.setScheduledJobId(job.getId());
			
			if (theTemplate.getScheduleFrequency() == ScheduleFrequency.ONETIME) {
				schedule.setNextFireTime(theTemplate.getStartTime());

			} else {
				// Subtract from start fire time so that the calculation of next fire time doesn't skip occurrences.
				Date adjustedStartTime = Date.from(Instant.from(theTemplate.getStartTime().toInstant().minus(5, ChronoUnit.MINUTES)));
				
				// The time zone here comes from the trigger being scheduled, while the update path
				// reads it from the owner's preferred time zone.
				schedule.setNextFireTime(getNextFireTime(cronTrigger.getCronExpression(), cronTrigger.getTimeZone(), adjustedStartTime));
			}
			
			theTemplate.setSchedule(schedule);
			eventTemplateDAO.saveEventTemplate(theTemplate);
		}
	}

	/**
	 * Computes the next fire time the same way as creation, with the 5-minute back-off for
	 * repeating schedules. It reads the cron expression from the template and the time zone from
	 * the owner, then submits an update that names the existing SDK job.
	 */
	private void updateSchedulingServiceTrigger(EventTemplate theTemplate) {
		if (isCommunicationPlanTemplate(theTemplate)) {
			UUID customerId = theTemplate.getOwner().getOrganization().getCustomerId();
			ScheduleTriggerDO trigger = getScheduleTriggerDO(theTemplate);
			OrgTimeZone preferredTimezone = theTemplate.getOwner().getPreferredTimezone();
			
			Date nextFireTime;
			if (theTemplate.getScheduleFrequency() == ScheduleFrequency.ONETIME) {
				nextFireTime = theTemplate.getStartTime();
			} else {
				Date adjustedStartTime = Date.from(Instant.from(theTemplate.getStartTime().toInstant().minus(5, ChronoUnit.MINUTES)));
				
				nextFireTime = getNextFireTime(theTemplate.getCronExpression(), preferredTimezone.getTimeZone(), adjustedStartTime);
			}
			
			/*
			 * A template may not have a schedule assigned to it yet.
			 * If that is the case then we fix up the template to add the new schedule information.
			 */
			EventTemplateSchedule schedule = theTemplate.getSchedule();
			if ( schedule == null ) {
				schedule = new EventTemplateScheduleImpl();
				schedule.setEventTemplate( theTemplate );
				theTemplate.setSchedule(schedule);
			}
			
			// The update carries its own random request id and points at the job through the
			// schedule's stored job id. For a schedule created just above, that stored id is still
			// null.
			UpdateJobDO job = UpdateJobDO.newBuilder()
					.useRandomId()
					.job(schedule.getScheduledJobId())
					.trigger(trigger)
					.build();
			
			schedulingServiceSdk.submit(job, customerId);
			
			// The next fire time is set only after the SDK submit returns, so an exception from
			// submit leaves the stored schedule unchanged.
			schedule.setNextFireTime(nextFireTime);
			eventTemplateDAO.saveEventTemplate(theTemplate);
		}
	}

	/**
	 * Nothing is submitted when the template has no schedule or no recorded job id. Otherwise the
	 * job UUID is wrapped as the left side of the Either reference.
	 */
	private void deleteSchedulingServiceTrigger(EventTemplate eTemp) {
        // Delete the trigger associated with this if it exists
        EventTemplateSchedule tmlSchedule = eTemp.getSchedule();
		if (tmlSchedule != null && tmlSchedule.getScheduledJobId() != null) {
            JobReferenceDO jobRef = new JobReferenceDO(Either.left(tmlSchedule.getScheduledJobId()));
            DeleteJobDO job = DeleteJobDO.newBuilder()
            		.useRandomId()
            		.job(jobRef)
            		.build();

            UUID customerId = eTemp.getOwner().getOrganization().getCustomerId();
            schedulingServiceSdk.submit(job, customerId);
        }
	}
    
    @VisibleForTesting
    public Date getNextFireTime(String cronExpression, TimeZone timeZone, Date startTime) {
        try {
            CronExpression ce = new CronExpression(cronExpression);
            ce.setTimeZone(timeZone);
            return ce.getNextValidTimeAfter(startTime);
        } catch (ParseException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteScheduleMessageTrigger(long eventTemplateId) {
        EventTemplate eTemp = getEventTemplateDAO().getEventTemplateById(eventTemplateId);
        final JobType schMesgJobType = SchedulableAPEJobs.SCHEDULED_MESSAGE;
        final String jobName = schMesgJobType.getName() + "-" + eventTemplateId;
        if (eTemp != null) {
        	deleteSchedulingServiceTrigger(eTemp);
        }
        try {
            if (getPersistentSchedulerManager() != null) {
                getPersistentSchedulerManager().deleteJob(jobName, schMesgJobType.getGroup());
            }
        } catch (SchedulerException e) {
            LOGGER.error("Cannot delete a cron-trigger belong to a scheduled message with event-template-id = "
                    + eventTemplateId, e);
        }
    }

    @Override
    public void deleteScheduledMessage(Person owner) {
        List<EventTemplate> ets = this.eventTemplateDAO.getEventTemplatesByOwner(owner);
        for (EventTemplate e : ets) {
            this.deleteScheduledMessage(e.getId());
        }
    }

    @Override
    public Boolean updateScheduledMessage(final ScheduledMessage scheduleMessage) {
        final EventTemplate theTemplate = scheduleMessage.getEventTemplate();
        getEventTemplateDAO().saveEventTemplate(theTemplate);
        CronTrigger cronTrigger = scheduleMessage.getCronTrigger();

        final JobType schMesgJobType = SchedulableAPEJobs.SCHEDULED_MESSAGE;
        final String jobName = schMesgJobType.getName() + "-" + theTemplate.getId();
        final JobDetail scheduledMessageJob = JobBuilder.newJob(schMesgJobType.getJobClass())
                   .withIdentity(jobName, schMesgJobType.getGroup())
                   .usingJobData("EventTemplateId", theTemplate.getId())
                   .usingJobData(JobParameter.BEAN_NAME.toString(), schMesgJobType.getBeanName())
                   .build();
        try {
            // A trigger that has already ended cannot be scheduled
            if (cronTrigger.getEndTime() != null && cronTrigger.getEndTime().before(Calendar.getInstance().getTime())) { throw new SchedulerException(); }

            // Drop old job
            getPersistentSchedulerManager().deleteJob(jobName, schMesgJobType.getGroup());

            String triggerName = TRIGGER_NAME_PREFIX + theTemplate.getId();
            cronTrigger = (CronTrigger) cronTrigger.getTriggerBuilder()
                    .withIdentity(triggerName, TRIGGER_GROUP_NAME)
                    .build();

            // Set the filter strategy for this trigger
            cronTrigger.getJobDataMap().put("filter.strategy", TriggerFilterStrategy.STALE_TRIGGER);

            // Create a new job/trigger and add to scheduler
            getPersistentSchedulerManager().scheduleJob(scheduledMessageJob, cronTrigger);

            // The SDK is updated only after Quartz accepted the new job. A SchedulerException from
            // Quartz skips this step, leaving the SDK job as it was.
            updateSchedulingServiceTrigger(theTemplate);

        } catch (SchedulerException e) {
            return false;
        }
        return true;
    }

    @Override
    public BufferedResults<ScheduledMessage> findScheduledMessages(int startIndex, int bufferSize, SortableField sortingField,
            boolean sortAscending, Person person) {
        BufferedResults<EventTemplate> eventTemplates = getEventTemplateDAO().findEventTemplates(startIndex, bufferSize, sortingField,
                sortAscending, person);
        BufferedResults<ScheduledMessage> scheduledMessages = new BufferedResults<ScheduledMessage>();
        for (EventTemplate eventTemplate : eventTemplates.getResults()) {
            scheduledMessages.getResults().add(createScheduledMessage(eventTemplate));
        }
        scheduledMessages.setBufferSize(eventTemplates.getBufferSize());
        scheduledMessages.setStartIndex(eventTemplates.getStartIndex());
        scheduledMessages.setTotalSize(eventTemplates.getTotalSize());
        return scheduledMessages;
    }

    @Override
    public List<String> getScheduledMessageNamesByMessagePanelId(long messagePanelId) {
        return getEventTemplateDAO().getScheduledMessageNamesByMessagePanelId(messagePanelId);
    }

    @Override
    public List<String> getScheduledMessageNamesByPropertyName(String name, long org_id) {
        return getEventTemplateDAO().getScheduledMessageNamesByPropertyName(name, org_id);
    }

    /**
     * The count comes straight from the template table for this owner, matching the rows that
     * getScheduledMessages(owner) converts.
     */
    @Override
    public long findScheduledMessagesCount(Person owner) {
        return getEventTemplateDAO().findEventTemplatesCount(owner);
    }

    @Override
    public List<ScheduledMessage> getScheduledMessages(Person owner) {
        List<EventTemplate> eventTemplateList = getEventTemplateDAO().getEventTemplatesByOwner(owner);
        List<ScheduledMessage> scheduleMessageList = new ArrayList<ScheduledMessage>();
        for (EventTemplate evTemp : eventTemplateList) {
            scheduleMessageList.add(createScheduledMessage(evTemp));
        }
        return scheduleMessageList;
    }

    @Override
    public List<ScheduledMessage> getScheduledMessages() {
        List<EventTemplate> eventTemplateList = getEventTemplateDAO().getEventTemplates();
        List<ScheduledMessage> scheduleMessageList = new ArrayList<ScheduledMessage>();
        for (EventTemplate evTemp : eventTemplateList) {
            scheduleMessageList.add(createScheduledMessage(evTemp));
        }
        return scheduleMessageList;
    }

    @Override
    public ScheduledMessage getScheduledMessage(Long eventTemplateId) {
        // A null id throws NullPointerException when unboxed, and the template found is converted
        // without a null check.
        return createScheduledMessage(getEventTemplateDAO().getEventTemplateById(eventTemplateId.longValue()));
    }

    @Override
    public void injectEvent(long eventTemplateId) {
        EventTemplate theEventTemplate = this.getEventTemplateDAO().getEventTemplateById(eventTemplateId);
        Person owner = theEventTemplate.getOwner();

        // The comparison ignores case, so a sender differing from the owner's target name only in
        // letter case is kept as stored.
        if (!theEventTemplate.getSender().equalsIgnoreCase(owner.getTargetName())) {
            theEventTemplate.setSender(owner.getTargetName());
        }

        Organization org = owner.getOrganization();
        if (org.isActive()) {
        	if(isCommunicationPlanTemplate(theEventTemplate))
        	{
        		applicationMessageDeliveryService.sendApplicationMessage(theEventTemplate);
        	}
        	else
        	{
		        Event theEvent = this.createEvent(theEventTemplate);
		           
		        this.getNotificationService().injectEventMessage(theEvent);
        	}
       } else {
            LOGGER.warn("Cannot initiate event from template with id " + eventTemplateId + " as the company is in "
                    + org.getStatus().getName() + " state");
       }
    }

    /**
     * Chooses one of three SDK triggers. A one-time schedule fires at the start time's epoch
     * milliseconds. An END_BY_DATE recurrence repeats from start to end on the cron expression.
     * Any other recurrence type repeats forever from start. The repeating triggers use the owner's
     * preferred time zone.
     */
    private ScheduleTriggerDO getScheduleTriggerDO(EventTemplate template) {
    	TimeZone timeZone = template.getOwner().getPreferredTimezone().getTimeZone();
    	
    	ScheduleTriggerDO trigger;
        if(template.getScheduleFrequency().equals(ScheduleFrequency.ONETIME)) {
            trigger = ScheduleTriggerDO.newOneTimeTrigger(template.getStartTime().getTime());

        } else {
            if(template.getRecurrenceType().equals(RecurrenceType.END_BY_DATE)) {
            	trigger = ScheduleTriggerDO.newRepeatingTrigger(Instant.ofEpochMilli(template.getStartTime().getTime()), 
						            					  				Instant.ofEpochMilli(template.getEndTime().getTime()), 
						            					  				template.getCronExpression(), 
                    												timeZone);
            } else {
            	trigger = ScheduleTriggerDO.newRepeatingForeverTrigger(Instant.ofEpochMilli(template.getStartTime().getTime()), 
        					                                               template.getCronExpression(), 
		                                                               timeZone);
            }
       }
       
       return trigger;
    }

    /**
     * A trigger is rebuilt only when the template has fired before or has an SDK schedule.
     * Otherwise the message carries just the template, with no trigger and no dates. An unparsable
     * cron expression is logged and makes the method return null.
     */
    private ScheduledMessage createScheduledMessage(EventTemplate evTemp) {
        ScheduledMessage schedMesg = new ScheduledMessageImpl();
        try {
            CronTriggerImpl impl = null;
            Date lastFireTime = evTemp.getLastFireTime();
            EventTemplateSchedule schedule = evTemp.getSchedule();
            if (lastFireTime != null || schedule != null) {
            	ScheduleFrequency scheduleFrequency = evTemp.getScheduleFrequency();
                CronTriggerImpl newCronTrigger = new CronTriggerImpl();
                newCronTrigger.setCronExpression(evTemp.getCronExpression()); 
                newCronTrigger.setTimeZone(evTemp.getOwner().getPreferredTimezone().getTimeZone());
                
                // A one-time message starts at the template start time or, failing that, at the
                // last fire time, and it never has an end time.
                if (scheduleFrequency == ScheduleFrequency.ONETIME) {
                	if (evTemp.getStartTime() != null) {
                		newCronTrigger.setStartTime(evTemp.getStartTime());
                	} else {
                		newCronTrigger.setStartTime(lastFireTime);
                	}
                    newCronTrigger.setEndTime(null);
                } else {
                	if (evTemp.getStartTime() != null) {
                		newCronTrigger.setStartTime(evTemp.getStartTime());
                	} else {
                		// One day before the last fire time
                		newCronTrigger.setStartTime(new Date(lastFireTime.getTime() - 86400000L));
                	}
                	
                	if (evTemp.getEndTime() != null) {
                		newCronTrigger.setEndTime(evTemp.getEndTime());
                    } else {
                    	// For completed messages the endTime should be the same as the last (or previous) fire time
                    	if ( lastFireTime != null && newCronTrigger.getStartTime().before(lastFireTime) ) {
                    		newCronTrigger.setEndTime(lastFireTime);
                    	}
                    }
                }
                
                if (schedule != null) {
                	// A one-time message that still has a pending next fire time is shown as never
                	// fired, so its previous fire time is cleared.
                	if ( scheduleFrequency == ScheduleFrequency.ONETIME && schedule.getNextFireTime() != null ) {
                		newCronTrigger.setPreviousFireTime(null);
                		
                	} else {
                		newCronTrigger.setPreviousFireTime(schedule.getPreviousFireTime());
                	}
                	
            		// Templates with an SDK schedule take both fire times from it. Quartz-only
            		// templates use their last fire time as the previous fire and get no next fire
            		// time.
            		newCronTrigger.setNextFireTime(schedule.getNextFireTime());
                	
                } else {
                	newCronTrigger.setPreviousFireTime(lastFireTime);
                }
                
                impl = newCronTrigger;
            }

            if (impl != null) {
                // The start and end dates shown on the message are read back from the rebuilt
                // trigger, so they follow the fallbacks chosen above.
                schedMesg.setCronTrigger((CronTrigger) impl);
                schedMesg.setStartDate(((CronTrigger) impl).getStartTime());
                schedMesg.setEndDate(((CronTrigger) impl).getEndTime());
            }
            schedMesg.setEventTemplate(evTemp);
            return schedMesg;
        } catch (ParseException e) {
            LOGGER.error("Failed to convert an event template with id = " + evTemp.getId() + " into a ScheduledMessage.", e);
            return null;
        }
    }

    @Override
    public Event createEvent(EventTemplate aTemplate) {
        Event theEvent = new EventImpl();
        EventCommodity commodity = aTemplate.getEventCommodity();
        for (Iterator<CommodityField> fieldIter = commodity.getFieldIterator(); fieldIter.hasNext();) {
            theEvent.getEventCommodity().addData(fieldIter.next().clone());
        }
        theEvent.setDomain(aTemplate.getDomain());
        theEvent.setDomainName(aTemplate.getDomain().getName());
        theEvent.setCreationDate(new Date());
        theEvent.setEnhancedMessageId(aTemplate.getEnhancedMessageId());
        theEvent.setScriptPackageVersion(aTemplate.getScriptPackageVersion());
        theEvent.setSender(aTemplate.getSender());
        theEvent.setStatus(aTemplate.getStatus());
        theEvent.setCompanyName(aTemplate.getDomain().getOrganization().getName());
        theEvent.setCompanyId(aTemplate.getDomain().getOrganization().getId());
        theEvent.getEventMetadata().setBypassPhoneIntro(aTemplate.getEventMetadata().getBypassPhoneIntro());
        theEvent.getEventMetadata().setConferenceBridgeName(aTemplate.getEventMetadata().getConferenceBridgeName());
        theEvent.getEventMetadata().setDeviceNameFilter(aTemplate.getEventMetadata().getDeviceNameFilter());
        theEvent.getEventMetadata().setDuration(aTemplate.getEventMetadata().getDuration());
        theEvent.getEventMetadata().setEscalationOverride(aTemplate.getEventMetadata().getEscalationOverride());
        theEvent.getEventMetadata().setOverrideDeviceRestrictions(aTemplate.getEventMetadata().getOverrideDeviceRestrictions());
        theEvent.getEventMetadata().setRequireAuthentication(aTemplate.getEventMetadata().getRequireAuthentication());
        theEvent.getEventMetadata().setVoiceMailOptions(aTemplate.getEventMetadata().getVoiceMailOptions());
        theEvent.getEventMetadata().setxMWebServiceInitiated(aTemplate.getEventMetadata().getxMWebServiceInitiated());
        String priority = aTemplate.getEventCommodity().getStringValue("xm_priority");
        if (priority != null) {
            theEvent.setPriority(Priority.valueOf(priority));
        }
        theEvent.setIncidentId(getNotificationService().getNewScheduledMessageIncidentId());
        theEvent.setPropertyValues(propertyService.copyEventProperties(theEvent, aTemplate.getPropertyValues()));
        return theEvent;
    }

	@Override
	public ScheduledMessage createApplicationScheduledMessage(
			CronTrigger cronTrigger, String eventTemplateName,
			Integer scheduleOccurrences, ScheduleFrequency scheduleFrequency, Person sender,
			ApplicationMessageHeader messageHeader,
			List<PropertyValue> propertyValues, String domainName) {
		ScheduledMessage scheduledMessage = new ScheduledMessageImpl();
		scheduledMessage.setCronTrigger(cronTrigger);
		try
		{
			EventTemplate eventTemplate = getApplicationMessageDeliveryService().
					createApplicationEventTemplate(sender, eventTemplateName, messageHeader, propertyValues, null, cronTrigger, scheduleOccurrences, scheduleFrequency);
			scheduledMessage.setEventTemplate(eventTemplate);
		}
		catch(ValidationException e)
		{
			LOGGER.error("Cannot create a scheduled message due to : ",e);
		}
		return scheduledMessage;
	}

    @Override
    public ScheduledMessage createScheduledMessage(CronTrigger cronTrigger, String eventTemplateName, Integer scheduleOccurrences, ScheduleFrequency frequency, Person sender, Collection<String> recipientTargetNames,
            String subject, String messageText, Collection<String> filterDeviceTypes, Collection<String> filterDeviceNames,
            String incidentId, String customPanel, Map<String, String> predicateMap, String domainName) {
        ScheduledMessage scheduledMessage = new ScheduledMessageImpl();
        scheduledMessage.setCronTrigger(cronTrigger);
        scheduledMessage.setEventTemplate(this.createEventTemplate(sender, recipientTargetNames, subject, messageText, filterDeviceTypes,
                filterDeviceNames, incidentId, customPanel, predicateMap, domainName, eventTemplateName,
                cronTrigger.getCronExpression(), scheduleOccurrences, frequency));
        return scheduledMessage;
    }

    @Override
    public EventTemplate createEventTemplate(Person sender, Collection<String> recipientTargetNames, String subject,
            String messageText, Collection<String> filterDeviceTypes, Collection<String> filterDeviceNames, String incidentId,
            String customPanel, Map<String, String> predicateMap, String domainName, String eventTemplateName,
            String cronExpression, Integer scheduleOccurrences, ScheduleFrequency frequency) {
        EventTemplate event = new EventTemplateImpl();
        event.setCompanyName(sender.getOrganization().getName());
        event.setCreationDate(new Date());
        event.setStatus(EventStatus.ACTIVE);
        event.setName(eventTemplateName);
        event.setCronExpression(cronExpression);
        event.setScheduleOccurrences(scheduleOccurrences);
        event.setScheduleFrequency(frequency);
        if (domainName == null) {
            domainName = "messaging";
        }
        EventDomain eventDomain = getSubscriptionService().getEventDomainByName(domainName, sender);
        event.setDomain(eventDomain);
        event.setDomainName(eventDomain.getName());

        List<String> recipients = new ArrayList<String>();
        for (String name : recipientTargetNames) {
            recipients.add(name);
        }

        // The recipients list is always added, even when empty, while subject and payload are
        // added only when non-empty.
        event.getEventCommodity().addData("recipients", recipients);

        if (!StringUtility.isEmptyString(subject)) {
            event.getEventCommodity().addData("subject", subject);
        }
        if (!StringUtility.isEmptyString(messageText)) {
            event.getEventCommodity().addData("payload", messageText);
        }
        if (sender != null) {
            event.getEventCommodity().addData("sender", sender.getTargetName());
            event.setSender(sender.getTargetName());
            // set the owner to match the sender
            event.setOwner(sender);
            // Company id and name come from the sender, overwriting the company name set at the
            // top with the same organization name.
            event.setCompanyId(sender.getOrgId());
            event.setCompanyName(sender.getOrganization().getName());
            if (sender.getOrganization() != null) {
                event.getEventCommodity().addData("organization", sender.getOrganization().getName());
            }
            if (sender.getFirstName() != null) {
                event.getEventCommodity().addData("firstName", sender.getFirstName());
            }
            if (sender.getLastName() != null) {
                event.getEventCommodity().addData("lastName", sender.getLastName());
            }
        }
        if (customPanel != null) {
            event.getEventCommodity().addData("customPanel", customPanel);
        }

        if (filterDeviceNames != null && filterDeviceNames.size() > 0) {
            // Collecting into a HashSet drops duplicate device names before Gson writes them as a
            // JSON array. The order of that array follows the set and is not defined.
            Set<String> deviceFilters = new HashSet<String>();
            for (String deviceName : filterDeviceNames) {
                deviceFilters.add(deviceName);
            }
            Gson gson = new Gson();
            event.getEventMetadata().setDeviceNameFilter(gson.toJson(deviceFilters));
        }

        // Device types are serialized the same way, as a JSON array in the device name filter
        // field of the metadata.
        if (filterDeviceTypes != null && filterDeviceTypes.size() > 0) {
            Set<String> deviceFilterTypes = new HashSet<String>();
            for (String deviceType : filterDeviceTypes) {
                deviceFilterTypes.add(deviceType);
            }
            Gson gson = new Gson();
            event.getEventMetadata().setDeviceNameFilter(gson.toJson(deviceFilterTypes));
        }

        // Works in two passes. The first collects delimiters from keys such as
        // "predicate_delimiter_Colors", storing the delimiter under the lowercased name "colors".
        // The second pass handles every other key. It looks a delimiter up by the key as given, so
        // only an already lowercase predicate key finds one.
        if (predicateMap != null) {
            Map<String, String> delimiterMap = new HashMap<String, String>();
            for (String predicateKey : predicateMap.keySet()) {
                if (predicateKey.startsWith("predicate_delimiter_")) {
                    String predicateName = predicateKey.substring("predicate_delimiter_".length()).toLowerCase();
                    String predicateValue = predicateMap.get(predicateKey);
                    delimiterMap.put(predicateName, predicateValue);
                }
            }
            for (String predicateKey : predicateMap.keySet()) {
                if (predicateKey.startsWith("predicate_delimiter_")) {
                    continue;
                }
                String predicateValue = predicateMap.get(predicateKey);
                String delimiter = delimiterMap.get(predicateKey);
                if ((delimiter != null) && predicateValue.contains(delimiter)) {
                    // Pattern.quote makes the delimiter literal. With delimiter "|", the value
                    // "red|blue" splits into ["red", "blue"] instead of being read as a regex
                    // alternation.
                    String[] listPredicateValues = predicateValue.split(Pattern.quote(delimiter));
                    event.getEventCommodity().addData(predicateKey.toLowerCase(), Arrays.asList(listPredicateValues));
                } else {
                    // If the value has no delimiter, or does not contain it, the key is first
                    // offered to the common metadata helper. It is stored as a plain string under
                    // the lowercased key only when the helper reports false.
                    if (!EventMetadataUtil.addCommonEventMetadata(predicateKey, predicateValue, event)) {
                        event.getEventCommodity().addData(predicateKey.toLowerCase(), predicateValue);
                    }
                }
            }
        }
        return event;
    }

	@Override
	public void processQuartzScheduledMessage(Long eventTemplateId, Date fireTime, Date nextFireTime) { 
        EventTemplate eventTemplate = getEventTemplate(eventTemplateId);

        // Communication plan templates are handled by the scheduling service, not by Quartz
        if (isCommunicationPlanTemplate(eventTemplate)) return;

    	if(eventTemplate != null) {
	        processScheduledMessage(eventTemplate, fireTime, nextFireTime); 
    	} else {
    		deleteScheduleMessageTrigger(eventTemplateId);
    	}
	}

	@Override
	public void processScheduledMessage(UUID customerId, ScheduledMessageReminderDO reminder) {
		final UUID reminderJobIn = reminder.getJob().getId();
		
		final EventTemplate eventTemplate = getEventTemplateByScheduledJobUuid(reminderJobIn);
        if(eventTemplate != null) {
        	Date fireTime = Date.from(reminder.getAt());
        	eventTemplate.getSchedule().setPreviousFireTime(fireTime);
        	
        	final String cronExpression = eventTemplate.getCronExpression();
        	final OrgTimeZone preferredTimezone = eventTemplate.getOwner().getPreferredTimezone();
        	
        	if (eventTemplate.getScheduleFrequency() == ScheduleFrequency.ONETIME) {
        		// A one-time schedule stores the fire time itself as the next fire time, so the
        		// value passed on below is never null for it.
        		eventTemplate.getSchedule().setNextFireTime(fireTime);
        	} else {
        		// The next time is computed strictly after this fire, in the owner's zone. A daily
        		// 09:00 cron fired at 09:00 gives 09:00 on the next day.
        		eventTemplate.getSchedule().setNextFireTime(getNextFireTime(cronExpression, preferredTimezone.getTimeZone(), fireTime));
        	}
        	
        	saveOrUpdate(eventTemplate);
        	
        	processScheduledMessage(eventTemplate, fireTime, eventTemplate.getSchedule().getNextFireTime());
        } else {
        	// Clean out the job as its template no longer exists in the database
            final JobReferenceDO jobRef = new JobReferenceDO(Either.left(reminderJobIn));
            final DeleteJobDO job = DeleteJobDO.newBuilder().useRandomId().job(jobRef).build();
            
        	schedulingServiceSdk.submit(job, customerId);
        }
	}
	
	/**
	 * An occurrence count above zero is decremented and saved; 3 becomes 2, for example, while
	 * null or non-positive counts are left alone. When the count reaches 0, both scheduler entries
	 * are deleted. A next fire time after the template end time also marks the job finished. In
	 * either case, or with no next fire time, the last fire time is recorded, the stored next fire
	 * time cleared, and the template saved.
	 */
	private void processScheduledMessage(EventTemplate eventTemplate, Date fireTime, Date nextFireTime) {
    	boolean removeJob = false;
		if (eventTemplate.getScheduleOccurrences() != null && eventTemplate.getScheduleOccurrences() > 0 ) {
			// Decrement the remaining occurrence count
			eventTemplate.setScheduleOccurrences(eventTemplate.getScheduleOccurrences() - 1);
			saveOrUpdate(eventTemplate);
			
			if (eventTemplate.getScheduleOccurrences() == 0) {
				deleteScheduleMessageTrigger( eventTemplate.getId() );
				removeJob = true;
			}
		}
		
		// Determine if the next fire time is beyond the end time
		final Date endTime = eventTemplate.getEndTime();
		if (endTime != null && nextFireTime != null && nextFireTime.after(endTime)) {
			removeJob = true;
		}
		
		if (nextFireTime == null || removeJob) {
			eventTemplate.setLastFireTime(fireTime);
			
			if (eventTemplate.getSchedule() != null) {
				eventTemplate.getSchedule().setNextFireTime(null);
			}
			
			saveOrUpdate(eventTemplate);
		}

		// The current firing is delivered in every case, including the last one. injectEvent
		// reloads the template by id through the DAO.
		injectEvent(eventTemplate.getId());
	}
    
    public SubscriptionService getSubscriptionService() {
        return subscriptionService;
    }

    public void setSubscriptionService(SubscriptionService subscriptionService) {
        this.subscriptionService = subscriptionService;
    }

    @Override
    public boolean checkIfTemplateNameExists(String input, Long eventId, Long ownerId) {
        return getEventTemplateDAO().checkIfTemplateNameExists(input, eventId, ownerId);
    }

	@Override
	public EventTemplate getEventTemplate(Long id) {
		return getEventTemplateDAO().getRefreshedEventTemplateById(id);
	}
	
	@Override
	public EventTemplate getEventTemplateByScheduledJobUuid(UUID uuid) {
		return getEventTemplateDAO().getEventTemplateByScheduledJobUuid(uuid);
	}
	
	@Override
	public void saveOrUpdate(EventTemplate eventTemplate) {
		getEventTemplateDAO().saveOrUpdate(eventTemplate);
	}

    /**
     * True only when the template is non-null, has both an application name and a message panel
     * name, and has a positive message panel id and presentation id. This decides whether work
     * goes to the SDK and the application delivery service or to Quartz and the notification
     * service.
     */
    private boolean isCommunicationPlanTemplate(EventTemplate template) {
    	boolean isCommunicationPlanTemplate = false;
    	
    	if ( template != null &&
    			template.getApplicationName() != null &&
    			template.getMessagePanelName() != null &&
    			template.getMessagePanelId() > 0 &&
    			template.getPresentationId() > 0
    	) {
    		isCommunicationPlanTemplate = true;
    	}
    	
    	return isCommunicationPlanTemplate;
    }

	/**
	 * This setter must be called before any communication plan template is added, updated, deleted
	 * or reminded, since those paths submit through the SDK.
	 */
	public void setSchedulingServiceSdk(SchedulingServiceSdk schedulingServiceSdk) {
		this.schedulingServiceSdk = schedulingServiceSdk;
	}

	public void setCompanyConstantService(CompanyConstantService companyConstantService) {
		this.companyConstantService = companyConstantService;
	}
}
