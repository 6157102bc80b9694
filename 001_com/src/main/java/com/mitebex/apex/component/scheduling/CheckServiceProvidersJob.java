/*
 * A Quartz job that runs the health monitor's service provider check each time it fires, passing
 * it no job data.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.monitor.health.HealthMonitor;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CheckServiceProvidersJob extends AlarmPointObject implements Job {


	@Override
	public void execute(JobExecutionContext context) {
	    getHealthMonitor().performServiceProviderHealthCheck();
	}

	public HealthMonitor getHealthMonitor() {
		return healthMonitor;
	}

	public void setHealthMonitor(HealthMonitor healthMonitor) {
		this.healthMonitor = healthMonitor;
	}

	/**
	 * The setter fills this field before the job fires, and execute reads it through the getter
	 * with no null check.
	 */
	private HealthMonitor healthMonitor;

}
