/*
 * Wraps a Quartz StdScheduler behind SchedulerManager, mostly passing calls straight through after
 * turning name and group strings into JobKey or TriggerKey objects. It also keeps an in-memory map
 * of job details by JobKey. The map is filled lazily from the scheduler's store on first use, then
 * kept in step by setJob and deleteJob. scheduleNewJob consults the map to avoid rescheduling jobs
 * or triggers it already knows. setScheduler must be called first, since every path reaches the
 * scheduler through getScheduler and the first cache access reads job groups from it.
 */
package com.mitebex.apex.component.scheduling.quartz;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.scheduling.JobParameter;
import com.mitebex.apex.component.scheduling.JobType;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Calendar;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Matcher;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.SchedulerMetaData;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.TriggerListener;
import org.quartz.UnableToInterruptJobException;
import org.quartz.impl.StdScheduler;
import org.quartz.impl.matchers.GroupMatcher;

public class PersistentSchedulerManager extends AlarmPointObject implements SchedulerManager {
    
    /**
     * Set only through setScheduler, and dereferenced without a null check by every method.
     */
    private StdScheduler scheduler;
    private NodeJobFactory nodeJobFactory;
    /**
     * Plain HashMap guarded by this object's monitor. It holds what initializeJobs found, plus
     * setJob additions, minus deleteJob removals; scheduleJob and scheduleNewJob never add to it.
     */
    private Map<JobKey, JobDetail> jobs = new HashMap<JobKey, JobDetail>();
    /**
     * Set only after the scan succeeds. A scan that throws leaves it false, so the next getJobs
     * call retries.
     */
    private boolean isInitialized = false;
    
    public PersistentSchedulerManager() {
        super();
    }

    public synchronized void initialize() throws SchedulerException {
        // Repeat calls return at once, so the store is scanned at most once per instance.
        if (isInitialized == true) return;
        
        // discover job information
        jobs.putAll(initializeJobs());
        isInitialized = true;
    }
    
    /**
     * Visits every job group and every key in it, reading each detail from the store; with no
     * groups the result is an empty map.
     */
    private Map<JobKey, JobDetail> initializeJobs() throws SchedulerException {
        Map<JobKey, JobDetail> jobDetails = new HashMap<JobKey, JobDetail>();
        for (String group : getScheduler().getJobGroupNames()) {
            for (JobKey key : getScheduler().getJobKeys(GroupMatcher.jobGroupEquals(group))) {
                try {
                    JobDetail detail = getScheduler().getJobDetail(key);
                    if (detail != null) {
                        // The detail's own key equals the key it was fetched by.
                        jobDetails.put(detail.getKey(), detail);
                    }
                } catch (SchedulerException e) {
                    // jobs that cannot be read are skipped
                }
            }
        }
        return jobDetails;        
    }

    /**
     * getContext and getMetaData are not part of SchedulerManager; only callers holding this
     * concrete class can reach them.
     */
    public SchedulerContext getContext() throws SchedulerException {
        return getScheduler().getContext();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#start()
     */
    public void start() throws SchedulerException {
        // Resumes firing after standby. Quartz refuses to start a scheduler that has been shut
        // down.
        getScheduler().start();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#standby()
     */
    public void standby() throws SchedulerException {
        getScheduler().standby();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#shutdown()
     */
    public void shutdown() throws SchedulerException {
        getScheduler().shutdown();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#shutdown(boolean)
     */
    public void shutdown(boolean waitForJobsToComplete) throws SchedulerException {
        // With true, Quartz blocks until running jobs finish before returning.
        getScheduler().shutdown(waitForJobsToComplete);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#isShutdown()
     */
    public boolean isShutdown() throws SchedulerException {
        return getScheduler().isShutdown();
    }

    public SchedulerMetaData getMetaData() throws SchedulerException {
        return getScheduler().getMetaData();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#getCurrentlyExecutingJobs()
     */
    public List<JobExecutionContext> getCurrentlyExecutingJobs() throws SchedulerException {
        return getScheduler().getCurrentlyExecutingJobs();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#scheduleJob(org.quartz.JobDetail, org.quartz.Trigger)
     */
    public Date scheduleJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException {
        return getScheduler().scheduleJob(jobDetail, trigger);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#scheduleNewJob(org.quartz.JobDetail, org.quartz.Trigger)
     */
    public Date scheduleNewJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException {
        // Stays null whenever the method decides nothing needs scheduling, so null here is not an
        // error.
        Date result = null;
        // A trigger without a job key is matched to a job through jobDetail's key; a trigger with
        // a job key is matched through that key instead.
        if (trigger.getJobKey() == null) {
            JobDetail jobD = null;
            // Synchronized because getJobs may run initialize, and the map is shared with setJob
            // and deleteJob.
            synchronized (this) {
                jobD = getJobs().get(jobDetail.getKey());
            }
            if (jobD == null) {
                // Unknown job: a copy of jobDetail with recovery requested is stored together with
                // the trigger, so Quartz re-runs it if the scheduler stops mid-execution.
                jobD = jobDetail.getJobBuilder().requestRecovery(true).build();
                
                // The job is not known yet, so schedule it together with the trigger
                result = getScheduler().scheduleJob(jobD, trigger);
            } else {
                // Check for the existance of the trigger in the database schedule
                Trigger tDatabaseTrigger = getScheduler().getTrigger(trigger.getKey());
                // Known job with no stored trigger of this key: the trigger is rebuilt to target
                // jobDetail's key and carry the cached job's data map. For example, cached job
                // report/g holding BEAN_NAME=x and missing trigger t gives trigger t for report/g
                // with BEAN_NAME=x. It is scheduled alone. If the trigger is already stored,
                // nothing happens and null is returned.
                if (tDatabaseTrigger == null) {
                    // If there is not a trigger scheduled in the database by the job we know about then create a
                    // triger associated to the job found in the cache.
                    trigger = trigger.getTriggerBuilder().forJob(jobDetail.getKey()).usingJobData(jobD.getJobDataMap()).build();
                    result = getScheduler().scheduleJob(trigger);
                }
            }
        } else {
            // Here we lookup the jobDetail instead of using what has supplied by the trigger
            JobDetail jobD = null;
            synchronized (this) {
                // Keyed by the trigger's job key, which need not equal jobDetail's key.
                jobD = getJobs().get(trigger.getJobKey());
            }
            // If that job is already cached, nothing is scheduled and null is returned, even when
            // the trigger itself is new.
            if (jobD == null) {
                // jobDetail is stored as given, without the recovery flag the other branch sets.
                jobD = jobDetail;
                result = getScheduler().scheduleJob(jobD, trigger);
            }
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#getTriggersOfJob(java.lang.String, java.lang.String)
     */
    public List<? extends Trigger> getTriggersOfJob(String jobName, String groupName) throws SchedulerException {
        return getScheduler().getTriggersOfJob(JobKey.jobKey(jobName, groupName));
    }
    
    public Date rescheduleJob(String triggerName, String groupName, Trigger newTrigger) throws SchedulerException {        
        // Quartz replaces the stored trigger with newTrigger; it returns null when no trigger has
        // that name and group.
        return getScheduler().rescheduleJob(TriggerKey.triggerKey(triggerName, groupName), newTrigger);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#setJob(org.quartz.JobDetail)
     */
    public void setJob(JobDetail jobDetail) throws SchedulerException {
        // replace=true overwrites a stored job with the same key. The cache is updated only after
        // addJob returns, so a throwing addJob leaves the cache unchanged.
        getScheduler().addJob(jobDetail, true);
        synchronized (this) {
            getJobs().put(jobDetail.getKey(), jobDetail);
        }
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#deleteJob(java.lang.String, java.lang.String)
     */
    public boolean deleteJob(String jobName, String groupName) throws SchedulerException {
        synchronized (this) {
            // The cache entry is removed before the store is asked. It is gone even when the
            // scheduler's deleteJob returns false or throws.
            getJobs().remove(JobKey.jobKey(jobName, groupName));
        }
        return getScheduler().deleteJob(JobKey.jobKey(jobName, groupName));
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#pauseJob(java.lang.String, java.lang.String)
     */
    public void pauseJob(String jobName, String groupName) throws SchedulerException {
        getScheduler().pauseJob(JobKey.jobKey(jobName, groupName));
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#resumeJob(java.lang.String, java.lang.String)
     */
    public void resumeJob(String jobName, String groupName) throws SchedulerException {
        getScheduler().resumeJob(JobKey.jobKey(jobName, groupName));
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#getJobDetail(java.lang.String, java.lang.String)
     */
    public JobDetail getJobDetail(String jobName, String jobGroup) throws SchedulerException {
        return getScheduler().getJobDetail(JobKey.jobKey(jobName, jobGroup));
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#getTrigger(java.lang.String, java.lang.String)
     */
    public Trigger getTrigger(String triggerName, String triggerGroup) throws SchedulerException {
        return getScheduler().getTrigger(TriggerKey.triggerKey(triggerName, triggerGroup));
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.component.scheduling.quartz.SchedulerManager#getCalendar(java.lang.String)
     */
    public Calendar getCalendar(String calName) throws SchedulerException {
        return getScheduler().getCalendar(calName);
    }
    
    public boolean interrupt(String jobName, String groupName) throws UnableToInterruptJobException {
        // True when Quartz interrupted at least one running instance of the job.
        return getScheduler().interrupt(JobKey.jobKey(jobName, groupName));
    }
    
    public void addTriggerListener(TriggerListener triggerListener) throws SchedulerException {
        // Without a matcher, Quartz delivers every trigger's events to the listener.
        getScheduler().getListenerManager().addTriggerListener(triggerListener);
    }

    public void addTriggerListener(TriggerListener triggerListener, Matcher<TriggerKey> matcher) throws SchedulerException {
        getScheduler().getListenerManager().addTriggerListener(triggerListener, matcher);
    }

    public void addErrorListener(JobListener jobListener, SchedulerListener schedulerListener) throws SchedulerException {
        // The job listener is registered without a matcher, so it hears every job.
        getScheduler().getListenerManager().addJobListener(jobListener);
        getScheduler().getListenerManager().addSchedulerListener(schedulerListener);
    }

    public JobDetail createNewJobDetails(JobType job) {
        // Unpacks JobType into the class, name, bean name and group for the overload below.
        return createNewJobDetails(job.getJobClass(), job.getName(), job.getBeanName(), job.getGroup());
    }

    public JobDetail createNewJobDetails(Class<? extends Job> type, String jobName, String beanName, String groupName) {
        // Stores beanName for NodeJobFactory to resolve at fire time. Recovery is off here, unlike
        // the copy scheduleNewJob builds for an unknown job.
        JobDetail detail = JobBuilder.newJob(type)
            .withIdentity(jobName, groupName)
            .usingJobData(JobParameter.BEAN_NAME.toString(), beanName)
            .requestRecovery(false).build();
        return detail;
    }

    public CronTrigger createNewCronTrigger(String cronTrigger, String jobName, String beanName, String groupName, String triggerName, JobDetail detail) throws ParseException {
        // The trigger uses groupName as its own group and targets jobName in that group. It copies
        // detail's data map, so the bean name also travels on the trigger. The do-nothing misfire
        // instruction skips a missed firing and waits for the next scheduled time. The cron
        // schedule makes the builder produce a CronTrigger, so the cast holds.
        CronTrigger trigger = (CronTrigger)TriggerBuilder.newTrigger()
            .withIdentity(triggerName, groupName)
            .withSchedule(CronScheduleBuilder.cronSchedule(cronTrigger).withMisfireHandlingInstructionDoNothing())
            .forJob(jobName, groupName)
            .usingJobData(detail.getJobDataMap())
            .build();                    
        return trigger;
    }
    
    public boolean checkExists(String jobName, String groupName) throws SchedulerException {
        // Asks the store, not the cache.
        return getScheduler().checkExists(JobKey.jobKey(jobName, groupName));
    }

    public boolean isJobRunning(String jobName, String groupName) throws SchedulerException {
        boolean result = false;
        // An unknown job is reported as not running without querying its triggers.
        if (checkExists(jobName, groupName)) {
            List<? extends Trigger> ts = getScheduler().getTriggersOfJob(JobKey.jobKey(jobName, groupName));
            for (Trigger t : ts) {
                Trigger.TriggerState state = getScheduler().getTriggerState(t.getKey());
                // BLOCKED is taken as running because Quartz blocks a trigger while its job, which
                // disallows concurrent execution, is executing. The first BLOCKED trigger ends the
                // loop.
                if (state == Trigger.TriggerState.BLOCKED) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isTriggerInError(String triggerName, String triggerGroup) throws SchedulerException {
        boolean result = false;
        // A missing trigger yields false rather than an exception.
        Trigger trigger = getTrigger(triggerName, triggerGroup);
        if (trigger != null) {
            Trigger.TriggerState state = getScheduler().getTriggerState(trigger.getKey());
            if (state == Trigger.TriggerState.ERROR) {
                result = true;
            }
        }
        return result;
    }

    private StdScheduler getScheduler() {
        return scheduler;
    }

    public void setScheduler(StdScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Every cache access comes through here, so the first one runs the store scan. Callers already
     * hold this monitor, and initialize's synchronization re-enters it.
     */
    private Map<JobKey, JobDetail> getJobs() throws SchedulerException {
        initialize();
        return jobs;
    }

    /**
     * @return the nodeJobFactory
     */
    public NodeJobFactory getNodeJobFactory() {
        return nodeJobFactory;
    }

    /**
     * @param nodeJobeFactory the nodeJobFactory to set
     */
    public void setNodeJobFactory(NodeJobFactory nodeJobeFactory) {
        this.nodeJobFactory = nodeJobeFactory;
    }
}
