/*
 * Quartz JobFactory that resolves each fired job to a Spring bean. The job detail's data map
 * carries a bean name under JobParameter.BEAN_NAME, written there by
 * PersistentSchedulerManager.createNewJobDetails. newJob fetches that bean from the
 * ApplicationContext that Spring injects.
 */
package com.mitebex.apex.component.scheduling.quartz;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.scheduling.JobParameter;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Instantiation factory for jobs
 */
public class NodeJobFactory extends AlarmPointObject implements JobFactory, ApplicationContextAware {
    
    /**
     * Set by Spring through setApplicationContext; newJob dereferences it without a check.
     */
    private ApplicationContext applicationContext;
    
    /**
     * @see org.quartz.spi.JobFactory#newJob(org.quartz.spi.TriggerFiredBundle, org.quartz.Scheduler)
     */
    public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) throws SchedulerException {
        // The key is the enum's toString form, the same key createNewJobDetails writes. A
        // non-String value under that key fails this cast.
        String beanName = (String)bundle.getJobDetail().getJobDataMap().get(JobParameter.BEAN_NAME.toString());
        if (beanName == null) {
            // A job detail with no bean name yields null instead of a job instance.
            return null;
        } else {
            // The bean's scope decides whether each firing gets a new object. A bean that is not a
            // Job fails the cast.
            return (Job)getApplicationContext().getBean(beanName);
        }
    }

    /**
     * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
    
    private ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
