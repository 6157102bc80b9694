package com.mitebex.apex.component.scheduling.quartz;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.scheduling.JobType;
import com.mitebex.apex.component.scheduling.LogMessages;
import com.mitebex.apex.component.scheduling.SchedulableAPEJobs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.core.QuartzScheduler;
import org.quartz.core.QuartzSchedulerResources;
import org.quartz.impl.StdScheduler;
import org.quartz.impl.jdbcjobstore.DriverDelegate;
import org.quartz.impl.jdbcjobstore.JobStoreSupport;
import org.quartz.impl.triggers.AbstractTrigger;
import org.quartz.utils.DBConnectionManager;

/**
 * A Trigger can be stuck permanently in ACQUIRED state. This agent periodically checks the triggers of the
 * system jobs and reschedules those that stay ACQUIRED without firing between two checks.
 */
public class TriggerRecoverAgent extends AlarmPointObject {

    public static final String BEAN_NAME = "triggerRecoverAgent";

    /**
     * The timer runs on a non-daemon thread, so stop() must be called before shutdown or the JVM
     * stays alive.
     */
    final Timer checkTimer = new Timer("TriggerRecoverAgent timer");

    /**
     * map of Trigger keys that are acquired with the previous trigger fire times.
     */
    final Map<TriggerKey, Date> acquired = new HashMap<>();

    private JobStoreSupport storeSupport = null;
    private DriverDelegate delegate = null;
    private SchedulerManager schedulerManager;

    protected final StdScheduler scheduler;
    private final int timerDelaySecs;
    private final int timerIntervalSecs;

    public TriggerRecoverAgent(StdScheduler scheduler, int timerDelaySecs, int timerIntervalSecs) {
        this.scheduler = scheduler;
        this.timerDelaySecs = timerDelaySecs;
        this.timerIntervalSecs = timerIntervalSecs;
    }

    public void setSchedulerManager(SchedulerManager schedulerManager) {
        this.schedulerManager = schedulerManager;
    }

    public void stop() {
        checkTimer.cancel();
    }

    public void start() {
        // The Quartz internals are reached by reflection. If any lookup fails, the agent logs and
        // returns without scheduling anything, so no check ever runs.
        QuartzScheduler quartzScheduler = getFieldValue(this.scheduler, "sched");
        if (quartzScheduler == null) {
            return;
        }

        QuartzSchedulerResources resources = getFieldValue(quartzScheduler, "resources");
        if (resources == null) {
            return;
        }

        // Only a JDBC job store keeps trigger state in the database, and isTriggerBlocked needs
        // that to read it.
        if (resources.getJobStore() instanceof JobStoreSupport) {
            storeSupport = (JobStoreSupport)resources.getJobStore();
        }
        if (storeSupport == null) {
            logWarn(LogMessages.CHECK_TRIGGERS_NON_PERSISTENT_STORE);
            return; // check would not be possible for non persistent triggers.
        }

        delegate = (DriverDelegate)getMethodValue(storeSupport, JobStoreSupport.class, "getDelegate", new Class[]{}, new Object[]{});
        if (delegate == null) {
            return;
        }

        // Timer takes milliseconds; the delay and period are given in seconds.
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    checkTriggers();
                } catch (SchedulerException | RuntimeException e) {
                    logWarn(LogMessages.CHECK_TRIGGERS_UNEXPECTED_EXCEPTION, e);
                }
            }
        }, TimeUnit.SECONDS.toMillis(timerDelaySecs), TimeUnit.SECONDS.toMillis(timerIntervalSecs));
    }

    /**
     * check all fired Jobs for blocked triggers.
     */
    void checkTriggers() throws SchedulerException {
        // only the "system"-jobs are checked.
        for (JobType job : SchedulableAPEJobs.values()) {
            // Only jobs listed in SchedulableAPEJobs are examined. Jobs that are not currently
            // scheduled are skipped.
            if (getScheduler().checkExists(JobKey.jobKey(job.getName(), job.getGroup()))) {
                List<? extends Trigger> ts = getScheduler().getTriggersOfJob(JobKey.jobKey(job.getName(), job.getGroup()));
                for (Trigger trigger : ts) {
                    checkTrigger(trigger);
                }
            }
        }
    }


    /**
     * track Triggers which were acquired with previous fire time. check of blocked trigger will be
     * done by change of acquired trigger with subsequent check.
     *
     * @param trigger check this trigger.
     */
    void checkTrigger(Trigger trigger) throws SchedulerException {
        // A trigger is reset only when it is seen ACQUIRED on two checks in a row with an
        // unchanged previous fire time. One ACQUIRED sighting alone is normal.
        if (isTriggerBlocked(trigger.getKey())) {
            if (acquired.containsKey(trigger.getKey())) { // acquired for time #2. check it
                Date previousFired = acquired.get(trigger.getKey());
                // This is a null-aware inequality: two nulls count as equal, so a trigger that
                // never fired and stays ACQUIRED is reset on the second check.
                if ((previousFired != null && !previousFired.equals(trigger.getPreviousFireTime())) ||
                        (trigger.getPreviousFireTime() != null && !trigger.getPreviousFireTime().equals(previousFired))) {
                    // fired meanwhile, remember the new previous fire time
                    acquired.put(trigger.getKey(), trigger.getPreviousFireTime());
                } else {
                    resetTrigger(trigger);
                }
            } else { // acquired for time #1. remember trigger
                acquired.put(trigger.getKey(), trigger.getPreviousFireTime());
            }
        } else {
            // Leaving the ACQUIRED state clears the tracking, so a later ACQUIRED sighting starts
            // the two-check count again.
            acquired.remove(trigger.getKey());
        }
    }

    /**
     * Reschedules a blocked trigger.
     * <p>
     * Sets the misfire instruction to fire now.
     *
     * @param trigger Trigger to reset
     */
    void resetTrigger(Trigger trigger) throws SchedulerException {
        logWarn(LogMessages.CHECK_TRIGGERS_RESET_TRIGGER, getScheduler().getSchedulerName(), trigger.getJobKey().getName(), trigger.getJobKey().getGroup());

        // misfire instruction 1: fire now
        if (trigger instanceof AbstractTrigger) {
            AbstractTrigger<?> abstractTrigger = (AbstractTrigger)trigger;
            // The value 1 is the trigger-specific "fire now" misfire instruction for the common
            // trigger types.
            abstractTrigger.setMisfireInstruction(1);
        }

        try {
            schedulerManager.rescheduleJob(trigger.getKey().getName(), trigger.getKey().getGroup(), trigger);
        } finally {
            // The entry is dropped even if rescheduling throws, so the next pass starts tracking
            // the trigger afresh.
            acquired.remove(trigger.getKey());
        }
    }


    /**
     * This returns false on any database or delegate error, so a failing lookup never causes a
     * reset and clears any tracking.
     */
    boolean isTriggerBlocked(TriggerKey triggerKey) {
        // Returns true if the given trigger is in a ACQUIRED state.
        try {
            try (Connection conn = DBConnectionManager.getInstance().getConnection(storeSupport.getDataSource())) {
                String state = delegate.selectTriggerState(conn, triggerKey);
                return Collections.singletonList("ACQUIRED").contains(state);
            }
        } catch (Exception e) {
            logWarn(LogMessages.CHECK_TRIGGERS_UNEXPECTED_EXCEPTION, e);
        }
        return false;
    }

    private <T> T getFieldValue(Object object, String fieldName) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, not
            // inherited ones.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T)field.get(object);
        } catch (Exception e) {
            logWarn(LogMessages.METHOD_NOT_EXISTS, object.getClass(), "field", fieldName);
        }
        return null;
    }

    private <T> T getMethodValue(Object object, Class<?> clazz, String methodName, Class<?>[] parameters, Object[] args) {
        try {
            Class<?> found = getClassFromHierarchy(object, clazz);
            if (found == null) {
                logWarn(LogMessages.METHOD_NOT_EXISTS, object.getClass(), "method", methodName);
                return null;
            }

            Method method = found.getDeclaredMethod(methodName, parameters);
            method.setAccessible(true);
            return (T)method.invoke(object, args);
        } catch (Exception e) {
            logWarn(LogMessages.METHOD_NOT_EXISTS, object.getClass(), "method", methodName);
        }
        return null;
    }

    /**
     * This returns null when clazz is not in the superclass chain of obj. Interfaces are not
     * searched.
     */
    private Class<?> getClassFromHierarchy(Object obj, Class<?> clazz) {
        Class<?> myClass = obj.getClass();
        while (myClass != null && !myClass.equals(clazz)) {
            myClass = myClass.getSuperclass();
        }
        return myClass;
    }

    private StdScheduler getScheduler() {
        return scheduler;
    }
}
