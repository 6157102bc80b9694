/*
 * Quartz job that asks the trial facade to end viral trials and then purge idle free instances.
 * The facade arrives through the setter and must be set before the first run.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.TrialManagementFacade;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class TrialCompanyExpiryJob extends AlarmPointObject implements Job {

    private TrialManagementFacade trialManagementFacade;

    public void setTrialManagementFacade(TrialManagementFacade trialManagementFacade) {
        this.trialManagementFacade = trialManagementFacade;
    }

    @Override
    public void execute(JobExecutionContext context) {
        trialManagementFacade.endViralTrials();
        trialManagementFacade.purgeIdleFreeInstances();
    }

}
