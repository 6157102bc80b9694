/*
 * A Quartz job that hands the job detail's data map to the health monitor's integration services
 * check each time it fires.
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
public class CheckIntegrationServicesJob extends AlarmPointObject implements Job {


	@Override
	public void execute(JobExecutionContext context) {
	    // @PersistJobDataAfterExecution stores this map again after the run, so any change made to
	    // it during the check carries over to the next run.
	    getHealthMonitor().performIntegrationServicesHealthCheck(context.getJobDetail().getJobDataMap());
	}

	public HealthMonitor getHealthMonitor() {
		return healthMonitor;
	}

	public void setHealthMonitor(HealthMonitor healthMonitor) {
		this.healthMonitor = healthMonitor;
	}

	private HealthMonitor healthMonitor;

}
