/*
 * Quartz job listed in the enum as XAGENT_NOTIFIER, taking a notification service and a company
 * constant service through setters. Unlike the trial jobs, it implements Job directly without
 * extending AlarmPointObject.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.services.node.XAgentNotificationService;
import com.mitebex.apex.services.view.CompanyConstantService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class XAgentEventNotificationJob implements Job {
	private XAgentNotificationService xAgentService;
	private CompanyConstantService companyConstantService;

	public void execute(JobExecutionContext context) {
	}

	public void setxAgentService(XAgentNotificationService xAgentService) {
		this.xAgentService = xAgentService;
	}
	
	public void setCompanyConstantService(
			CompanyConstantService companyConstantService) {
		this.companyConstantService = companyConstantService;
	}

}
