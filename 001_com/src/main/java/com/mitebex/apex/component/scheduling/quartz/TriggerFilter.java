package com.mitebex.apex.component.scheduling.quartz;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.scheduling.LogMessages;
import com.mitebex.apex.dao.hibernate.EventTemplateDAO;
import com.mitebex.apex.model.location.Node;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.TriggerListener;

/**
 * {@link TriggerListener} that prevents jobs from triggering if (strategy based):
 * <ul>
 * <li><b>STALE_TRIGGER</b> - When a trigger misfires, a decision is made whether the next execution is vetoed
 * or allowed to fire. The decision to veto is based on the missed {@link #TIME_THRESHOLD}</li>
 * </ul>
 * Other strategies never veto.
 */
public class TriggerFilter extends AlarmPointObject implements TriggerListener {

    public static final String FILTER_STRATEGY_KEY = "filter.strategy";
    
    /**
     * Time interval that determines whether a job should be stopped, or allowed to execute - see implemented strategy for detail.
     */
    public static final long TIME_THRESHOLD = 30 * 60 * 1000;         // 30 minutes
    
    private Node nodeModel;
    private SchedulerManager persistentSchedulerManager;
    private EventTemplateDAO eventTemplateDAO;
    private static Map<TriggerKey, Boolean> MISFIRED_TRIGGERS = new ConcurrentHashMap<TriggerKey, Boolean>();

    public String getName() {
        return "TriggerFilter";
    }

    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        // nothing to do
    }

    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        boolean result = false;
        Object filterStrategy = trigger.getJobDataMap().get(FILTER_STRATEGY_KEY);
        if (filterStrategy != null) {
            try {
                switch (TriggerFilterStrategy.valueOf(filterStrategy.toString())) {
                case STALE_TRIGGER:
                    if (MISFIRED_TRIGGERS.containsKey(trigger.getKey())) {
                        result = MISFIRED_TRIGGERS.get(trigger.getKey());
                        MISFIRED_TRIGGERS.remove(trigger.getKey());
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception exception) {
                getLogger().error(exception.toString(), exception);
            }
        }    
        return result;
    }

    public void triggerMisfired(Trigger trigger) {        
        Object filterStrategy = trigger.getJobDataMap().get(FILTER_STRATEGY_KEY);
        if (filterStrategy != null) {
            try {
                switch (TriggerFilterStrategy.valueOf(filterStrategy.toString())) {
                case STALE_TRIGGER:                    
                    Date nextFireTime = trigger.getNextFireTime();
                    Date now = new Date();
                    if (nextFireTime != null) {
                        boolean stopMisfiredJob = (now.getTime() - nextFireTime.getTime()) >= TIME_THRESHOLD;
                        logInfo(LogMessages.TRIGGER_MISFIRED, stopMisfiredJob);
                        MISFIRED_TRIGGERS.put(trigger.getKey(), stopMisfiredJob);
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception exception) {
                getLogger().error(exception.toString(), exception);
            }
        }
    }

    public void triggerComplete(Trigger trigger, JobExecutionContext context, Trigger.CompletedExecutionInstruction triggerInstructionCode) {
        // nothing to do
    }

    public Node getNodeModel() {
        return nodeModel;
    }

    public void setNodeModel(Node nodeModel) {
        this.nodeModel = nodeModel;
    }

    /**
     * @return the persistentSchedulerManager
     */
    public SchedulerManager getPersistentSchedulerManager() {
        return persistentSchedulerManager;
    }

    /**
     * @param psm the persistentSchedulerManager to set
     */
    public void setPersistentSchedulerManager(SchedulerManager psm) {
        this.persistentSchedulerManager = psm;
    }

    public EventTemplateDAO getEventTemplateDAO() {
        return eventTemplateDAO;
    }

    public void setEventTemplateDAO(EventTemplateDAO etdao) {
        this.eventTemplateDAO = etdao;
    }
}
