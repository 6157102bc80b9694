/*
 * A Quartz job that asks the conference service to persist state for non-expired conferences and
 * then for expired or invalid ones, then refreshes all call state. Last, it asks the trial limits
 * service to end conferences of trial companies that are out of conference credit.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.node.ConferenceService;
import com.mitebex.apex.services.trials.TrialLimitsService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ConferenceStatusJob extends AlarmPointObject implements Job {

    /**
     * Both services are set by setters and must be present before execute runs.
     */
    private ConferenceService conferenceService;
    private TrialLimitsService trialLimitsService;

    public void setConferenceService(ConferenceService conferenceService) {
        this.conferenceService = conferenceService;
    }

    public void setTrialLimitsService(TrialLimitsService trialLimitsService) {
        this.trialLimitsService = trialLimitsService;
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        conferenceService.persistNonExpiredConferenceInfo();
        // Passes this class's simple name, "ConferenceStatusJob", as the argument.
        conferenceService.persistExpiredOrInvalidConferenceInfo(ConferenceStatusJob.class.getSimpleName());
        conferenceService.refreshAllCallsState();
        // Terminate Conferences that are in Progress and using trial accounts
        trialLimitsService.endConferencesForTrialCompaniesThatAreOutOfConferenceCredit(true);
    }



}
