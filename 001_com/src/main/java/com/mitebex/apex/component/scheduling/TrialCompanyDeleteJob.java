/*
 * Quartz job that asks the trial facade to purge viral trials and then idle free instances, in
 * that order. Quartz stores its job data after each run and never runs it twice at once.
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
public class TrialCompanyDeleteJob extends AlarmPointObject implements Job {

    private TrialManagementFacade trialManagementFacade;


    @Override
    public void execute(JobExecutionContext context) {
        trialManagementFacade.purgeViralTrials();
        trialManagementFacade.purgeIdleFreeInstances();
    }


    public void setTrialManagementFacade(TrialManagementFacade trialManagementFacade) {
        this.trialManagementFacade = trialManagementFacade;
    }
    
}
