/*
 * SchedulerManager that performs no scheduling: each operation does nothing, logs the
 * QUARTZ_IS_DISABLED message, or returns a fixed null, false or true. Code that holds the
 * SchedulerManager interface can use it in place of PersistentSchedulerManager when no scheduler
 * is wired. Such code must tolerate null dates, lists, job details and triggers, and false from
 * every existence or state check.
 */
package com.mitebex.apex.component.scheduling.quartz;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.scheduling.JobType;
import com.mitebex.apex.component.scheduling.LogMessages;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.quartz.Calendar;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobListener;
import org.quartz.Matcher;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.TriggerListener;
import org.quartz.UnableToInterruptJobException;
import org.quartz.impl.StdScheduler;

public class NoOptPersistentSchedulerManager extends AlarmPointObject implements SchedulerManager {
	
	public NoOptPersistentSchedulerManager() {
        super();
    }

    public void initialize() throws SchedulerException {
        // noop	
    }

    /**
     * Start and the no-argument shutdown are the only methods that log, so the disabled state is
     * reported at the points where a scheduler would come up or go down.
     */
    public void start() throws SchedulerException {
        logInfo(LogMessages.QUARTZ_IS_DISABLED);		
    }

    public void standby() throws SchedulerException {
        // noop
    }

    public void shutdown() throws SchedulerException {
        logInfo(LogMessages.QUARTZ_IS_DISABLED);
    }

    public void shutdown(boolean waitForJobsToComplete) throws SchedulerException {
        // noop
    }

    /**
     * Always true, consistent with start never having started anything.
     */
    public boolean isShutdown() throws SchedulerException {
        return true;
    }

    /**
     * Null rather than an empty list, so a caller that iterates the result must check for null
     * first.
     */
    public List<? extends Trigger> getTriggersOfJob(String jobName, String groupName) throws SchedulerException {
        return null;
    }

    public Date rescheduleJob(String triggerName, String groupName, Trigger newTrigger) throws SchedulerException {
        return null;
    }
    
    public List<JobExecutionContext> getCurrentlyExecutingJobs() throws SchedulerException {
        return null;
    }

    /**
     * Returns null instead of a first fire date; scheduleNewJob below does the same, and in
     * PersistentSchedulerManager a null from scheduleNewJob means nothing was scheduled.
     */
    public Date scheduleJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException {
        return null;
    }
    
    public Date scheduleNewJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException {
        return null;
    }
    
    public void setJob(JobDetail jobDetail) throws SchedulerException {
        // noop
    }
    
    /**
     * False here and in checkExists, isJobRunning and isTriggerInError, because no job or trigger
     * ever exists in this manager.
     */
    public boolean deleteJob(String jobName, String groupName) throws SchedulerException {
        return false;
    }
    
    public void pauseJob(String jobName, String groupName) throws SchedulerException {
        // noop
    }
    
    public void resumeJob(String jobName, String groupName) throws SchedulerException {
        // noop
    }
    
    public JobDetail getJobDetail(String jobName, String jobGroup) throws SchedulerException {
        return null;
    }
    
    public Trigger getTrigger(String triggerName, String triggerGroup) throws SchedulerException {
        return null;
    }
   
    public Calendar getCalendar(String calName) throws SchedulerException {
        return null;
    }
    
    public boolean interrupt(String jobName, String groupName) throws UnableToInterruptJobException {
        return false;
    }

    public void addTriggerListener(TriggerListener triggerListener) throws SchedulerException {
        // noop
    }

    public void addTriggerListener(TriggerListener triggerListener, Matcher<TriggerKey> matcher) throws SchedulerException {
        // noop
    }

    /**
     * Both job-detail factories and the cron-trigger factory return null. A caller that passes a
     * detail built here to PersistentSchedulerManager.createNewCronTrigger would reach
     * detail.getJobDataMap() on null.
     */
    public JobDetail createNewJobDetails(JobType job) {
        return null;
    }

    public JobDetail createNewJobDetails(Class<? extends Job> type, String jobName, String beanName, String groupName) {
        return null;
    }

    public CronTrigger createNewCronTrigger(String cronTrigger, String jobName, String beanName, String groupName, String triggerName, JobDetail detail) throws ParseException {
        return null;
    }

    public boolean checkExists(String jobName, String groupName) throws SchedulerException {
        return false;
    }

    public boolean isJobRunning(String jobName, String groupName) throws SchedulerException {
        return false;
    }

    /**
     * The scheduler passed in is ignored, so this manager needs no StdScheduler.
     */
    public void setScheduler(StdScheduler scheduler) {
        // noop
    }

    /**
     * Listeners are discarded, so no job or scheduler callbacks ever arrive through this manager.
     */
    public void addErrorListener(JobListener jobListener, SchedulerListener schedulerListener) throws SchedulerException {
        // noop
    }

    public boolean isTriggerInError(String triggerName, String triggerGroup) throws SchedulerException {
        return false;
    }
}
