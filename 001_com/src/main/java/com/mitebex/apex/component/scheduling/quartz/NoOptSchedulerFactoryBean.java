/*
 * Spring SchedulerFactoryBean whose afterPropertiesSet and destroy do nothing. No Quartz scheduler
 * is built at startup or shut down at close.
 */
package com.mitebex.apex.component.scheduling.quartz;

import org.quartz.SchedulerException;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

public class NoOptSchedulerFactoryBean extends SchedulerFactoryBean {

    public void afterPropertiesSet() throws Exception {
        // noop
    }

    public void destroy() throws SchedulerException {
        // noop
    }
}
