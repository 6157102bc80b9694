/*
 * Quartz job listed in the enum as TRIAL_COMPANY_EXTEND. It receives an organization service, a
 * company constant service and the trial facade through three setters. Quartz stores its job data
 * map after each run and never runs two executions of it at once.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.TrialManagementFacade;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class TrialCompanyExtendJob extends AlarmPointObject implements Job {

    private OrganizationService organizationService;
	private CompanyConstantService companyConstantService;
    private TrialManagementFacade trialManagementFacade;

    /**
     * Setter injection only: each of the three fields stays null until its setter is called.
     */
    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setTrialManagementFacade(TrialManagementFacade trialManagementFacade) {
        this.trialManagementFacade = trialManagementFacade;
    }

    @Override
    public void execute(JobExecutionContext context) {
    }
}
