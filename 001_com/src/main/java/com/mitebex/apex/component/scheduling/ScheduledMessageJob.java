/*
 * Quartz job that reads an event template id from its job data and passes it, with this firing's
 * time and the trigger's next fire time, to the injected messaging service. Quartz stores the job
 * data map after each run and never runs two executions of this job at once.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.scheduling.ScheduledMessagingService;

import java.util.Date;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ScheduledMessageJob extends AlarmPointObject implements Job {

	private ScheduledMessagingService scheduledMessagingService;

	public ScheduledMessageJob() {
		super();
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
		
		// A missing key fails this firing with JobExecutionException before the service is
		// reached.
		if (!jobDataMap.containsKey("EventTemplateId"))  {
			throw new JobExecutionException("Couldn't find event template id");
		}
		long eventTemplateId = jobDataMap.getLong("EventTemplateId");
		// Quartz returns null here when the trigger will not fire again.
		Date nextFireTime = context.getTrigger().getNextFireTime();
		
		scheduledMessagingService.processQuartzScheduledMessage(eventTemplateId, context.getFireTime(), nextFireTime);
	}

	public void setScheduledMessagingService(ScheduledMessagingService scheduledMessagingService) {
		this.scheduledMessagingService = scheduledMessagingService;
	}

}
