/*
 * Declares per-organization trial usage checks. These cover SMS, voice and conference status and
 * limits, with voice and conference limits in seconds. Also declares selection and removal of
 * participants from conferences of trials that have used up their conference time.
 */
package com.mitebex.apex.services.trials;

import com.mitebex.apex.model.TrialLimitStatus;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.ConferenceParticipant;

import java.util.List;

public interface TrialLimitsService {
	TrialLimitStatus getSMSLimitStatus(long orgId);

	TrialLimitStatus getVoiceLimitStatus(long orgId);

	TrialLimitStatus getConferenceLimitStatus(long orgId);

    int getSmsLimit(long orgId);

    int getVoiceDurationLimitInSeconds(long orgId);

    int getConferenceDurationLimitInSeconds(long orgId);
    
    void endConferencesForTrialCompaniesThatAreOutOfConferenceCredit(boolean runAsQuartzJob);

    List<ConferenceParticipant> getParticipantsThatShouldBeKickedOutOfTrialConference(Conference conference);}
