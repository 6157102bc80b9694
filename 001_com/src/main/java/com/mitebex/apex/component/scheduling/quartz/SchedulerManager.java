/*
 * Contract for the application's Quartz scheduling, with jobs and triggers addressed by name and
 * group strings. It covers lifecycle control, job and trigger lookup and scheduling, listener
 * registration, and factories for job details and cron triggers. PersistentSchedulerManager
 * implements it over a StdScheduler. NoOptPersistentSchedulerManager implements it with methods
 * that do nothing or return fixed values, so the two can be swapped behind this type.
 */
package com.mitebex.apex.component.scheduling.quartz;

import com.mitebex.apex.component.scheduling.JobType;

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

public interface SchedulerManager {

    public static final String BEAN_NAME = "tranPersistentSchedulerManager";
    
    /**
     * In the persistent implementation, loads the job cache from the store once; later calls
     * return immediately.
     */
    public void initialize() throws SchedulerException;
    
    public void start() throws SchedulerException;

    public void standby() throws SchedulerException;

    public void shutdown() throws SchedulerException;

    public void shutdown(boolean waitForJobsToComplete) throws SchedulerException;

    public boolean isShutdown() throws SchedulerException;
    
    public List<? extends Trigger> getTriggersOfJob(String jobName, String groupName) throws SchedulerException;
    
    public Date rescheduleJob(String triggerName, String groupName, Trigger newTrigger) throws SchedulerException;

    public List<JobExecutionContext> getCurrentlyExecutingJobs() throws SchedulerException;

    /**
     * Passes the job and trigger straight to the scheduler with no check against known jobs.
     */
    public Date scheduleJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException;
    
    /**
     * Checks known jobs first, and may schedule only the trigger or nothing at all. The persistent
     * implementation returns null when nothing is scheduled.
     */
    public Date scheduleNewJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException;
    
    /**
     * Stores or replaces a job without a trigger, and records it as known for scheduleNewJob.
     */
    public void setJob(JobDetail jobDetail) throws SchedulerException;
    
    public boolean deleteJob(String jobName, String groupName) throws SchedulerException;
    
    public void pauseJob(String jobName, String groupName) throws SchedulerException;
    
    public void resumeJob(String jobName, String groupName) throws SchedulerException;
    
    public JobDetail getJobDetail(String jobName, String jobGroup) throws SchedulerException;
    
    public Trigger getTrigger(String triggerName, String triggerGroup) throws SchedulerException;
   
    public Calendar getCalendar(String calName) throws SchedulerException;
    
    public boolean interrupt(String jobName, String groupName) throws UnableToInterruptJobException;
    
    public void addTriggerListener(TriggerListener triggerListener) throws SchedulerException;
    
    public void addTriggerListener(TriggerListener triggerListener, Matcher<TriggerKey> matcher) throws SchedulerException;
    
    public void addErrorListener(JobListener jobListener, SchedulerListener schedulerListener) throws SchedulerException;
    
    public JobDetail createNewJobDetails(JobType job);
    
    /**
     * The detail carries beanName so that NodeJobFactory can obtain the job instance from Spring.
     */
    public JobDetail createNewJobDetails(Class<? extends Job> type, String jobName, String beanName, String groupName);
    
    /**
     * The cron trigger copies detail's data map and targets jobName in groupName.
     */
    public CronTrigger createNewCronTrigger(String cronTrigger, String jobName, String beanName, String groupName, String triggerName, JobDetail detail) throws ParseException;
    
    public boolean checkExists(String jobName, String groupName) throws SchedulerException;

    /**
     * In the persistent implementation, true only when the job exists and one of its triggers is
     * BLOCKED.
     */
    public boolean isJobRunning(String jobName, String groupName) throws SchedulerException;
    
    /**
     * Must be called before any scheduler-backed call in the persistent implementation; the no-op
     * implementation ignores it.
     */
    void setScheduler(StdScheduler scheduler);
    
    /**
     * True only when the named trigger exists and Quartz reports it in the ERROR state.
     */
    public boolean isTriggerInError(String triggerName, String triggerGroup) throws SchedulerException;
}
