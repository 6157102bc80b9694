/*
 * Tracks trial organizations' usage of SMS, voice and conference time against per-organization
 * limits, and removes participants from conferences of trials that have used up their conference
 * time. Each status method subtracts usage, taken from NotificationService or ConferenceService,
 * from a limit read from company constants (falling back to the DEFAULT_ values). It then passes
 * both numbers to computeStatus. The cleanup path narrows active trial orgs to those with
 * VIRAL_TRIAL_APPLY_LIMITS set and fetches their active or waiting conferences. Once an org's
 * conference usage has reached its limit, it picks participants still in the conference who joined
 * at least a minute ago.
 */
package com.mitebex.apex.services.trials;

import com.mitebex.apex.model.TrialLimitStatus;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.ConferenceParticipant;
import com.mitebex.apex.services.node.ConferenceService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.reb.services.registration.RegistrationTrial;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TrialLimitsServiceImpl implements TrialLimitsService {
    private static final Log LOGGER = LogFactory.getLog(TrialLimitsService.class);

	/**
	 * Fallback SMS count used when VIRAL_TRIAL_SMS_LIMIT is not set for the organization.
	 */
	public static final int DEFAULT_VIRAL_TRIAL_SMS_LIMIT = 100;
	/**
	 * Voice and conference defaults are in minutes; the limit getters multiply by 60, so 25
	 * becomes 1500 seconds.
	 */
	public static final int DEFAULT_VIRAL_TRIAL_VOICE_LIMIT_IN_MINUTES = 25;
	public static final int DEFAULT_VIRAL_TRIAL_CONFERENCE_LIMIT_IN_MINUTES = 25;
	/**
	 * Participants who joined less than this long before the check stay in the conference even
	 * when the org is out of credit.
	 */
	public static final int MINIMUM_TIME_IN_TRIAL_CONFERENCE_IN_MINUTES = 1;

	/**
	 * All four services are setter-injected and must be set before any method that uses them is
	 * called.
	 */
	private CompanyConstantService companyConstantService;

    private NotificationService notificationService;

    private ConferenceService conferenceService;

    private OrganizationService organizationService;

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    public void setConferenceService(ConferenceService conferenceService) {
        this.conferenceService = conferenceService;
    }


    public OrganizationService getOrganizationService() {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

	@Override
	public TrialLimitStatus getSMSLimitStatus(long orgId) {
		int smsCount = getSmsCount(orgId);
		int smsLimit = getSmsLimit(orgId);
		// Goes negative when delivered messages exceed the limit, and computeStatus then reports
		// LIMIT_REACHED.
		int smsRemaining = smsLimit - smsCount;
		TrialLimitStatus status = computeStatus(smsRemaining,smsLimit);
		return status;
	}

	@Override
	public TrialLimitStatus getVoiceLimitStatus(long orgId) {
		int voiceDurationInSeconds = getVoiceDurationInSeconds(orgId);
		int voiceLimitInSeconds = getVoiceDurationLimitInSeconds(orgId);
		// Usage and limit are both in seconds, so they are compared in the same unit.
		int voiceDurationRemainingInSeconds = voiceLimitInSeconds - voiceDurationInSeconds;
		TrialLimitStatus status = computeStatus(voiceDurationRemainingInSeconds,voiceLimitInSeconds);
		return status;
	}

	@Override
	public TrialLimitStatus getConferenceLimitStatus(long orgId) {
		int conferenceDurationInSeconds = getConferenceDurationInSeconds(orgId);
		int conferenceDurationLimitInSeconds = getConferenceDurationLimitInSeconds(orgId);
		int conferenceDurationRemainingInSeconds = conferenceDurationLimitInSeconds - conferenceDurationInSeconds;
		TrialLimitStatus status = computeStatus(conferenceDurationRemainingInSeconds,conferenceDurationLimitInSeconds);
		return status;
	}

	/**
	 *
	 * @param remaining - can be negative
	 * @param limit - can be negative
	 */
	TrialLimitStatus computeStatus( int remaining, int limit ) {
		// A limit of zero, which the getters return for any zero or negative setting, always gives
		// LIMIT_REACHED; this also keeps the division below from dividing by zero.
		if( remaining <= 0 || limit <= 0 ) {
			return TrialLimitStatus.LIMIT_REACHED;
		}else {
			// With a limit of 100: 15 remaining gives 0.15, which is WARN; 20 remaining gives
			// exactly 0.20, still WARN; 21 remaining gives 0.21, which is OK.
			double percentRemaining = ( double )remaining / ( double )limit;
			if( percentRemaining <= .20 ) {
				return TrialLimitStatus.WARN;
			}else {
			    return TrialLimitStatus.OK;
			}
		}
	}

	int getSmsCount(long orgId) {
        // Counts only delivered notifications to TEXT_PHONE devices.
        return notificationService.getDeliveredNotificationCount(orgId,DeviceType.TEXT_PHONE);
    }

    /**
     * @return 0 if limit is negative
     */
    @Override
    public int getSmsLimit(long orgId) {
        // A stored value of -5 is clamped to 0, so getSMSLimitStatus reports LIMIT_REACHED.
        return Math.max(0,companyConstantService.getIntegerValue(orgId, ConstantKey.VIRAL_TRIAL_SMS_LIMIT, DEFAULT_VIRAL_TRIAL_SMS_LIMIT));
    }
    

    int getVoiceDurationInSeconds(long orgId) {
		return notificationService.getTotalVoiceNotificationDurationInSecondsForTrialCompany(orgId);
    }

    /**
     *
     * @return 0 if limit is negative
     */
    @Override
    public int getVoiceDurationLimitInSeconds(long orgId) {
        // A stored value of 10 minutes gives 600 seconds; -3 gives -180, which is clamped to 0.
        return Math.max(0,60 * companyConstantService.getIntegerValue(orgId, ConstantKey.VIRAL_TRIAL_VOICE_LIMIT_IN_MINUTES, DEFAULT_VIRAL_TRIAL_VOICE_LIMIT_IN_MINUTES));
    }
    


    int getConferenceDurationInSeconds(long orgId) {
        return conferenceService.getTotalConferenceUsageInSeconds(orgId);
    }

    /**
     *
     * @return 0 if limit is negative
     */
    @Override
    public int getConferenceDurationLimitInSeconds(long orgId) {
        // Same conversion and clamping as the voice limit, but read from the conference constant.
        return Math.max(0,60 * companyConstantService.getIntegerValue(orgId, ConstantKey.VIRAL_TRIAL_CONFERENCE_LIMIT_IN_MINUTES, DEFAULT_VIRAL_TRIAL_CONFERENCE_LIMIT_IN_MINUTES));
    }

    @Override
    public void endConferencesForTrialCompaniesThatAreOutOfConferenceCredit(boolean runAsQuartzJob) {
    	
    	// Each stage below returns early with an info log when its list is empty, so later lookups
    	// never run on an empty set.
    	List<Long> activeTrialOrgIds = getActiveTrialOrgIds();
    	if ( CollectionUtils.isEmpty(activeTrialOrgIds) ) {
    		LOGGER.info("no active trial orgs; no users to be removed from trial conferences");
    		return;
    	}
    	
    	List<Long> activeTrialOrgIdsThatApplyTrialLimits = getOrgIdsThatApplyTrialLimits(activeTrialOrgIds);
    	if ( CollectionUtils.isEmpty(activeTrialOrgIdsThatApplyTrialLimits) ) {
    		LOGGER.info("no active trial conferences that apply limits; no users to be removed from trial conferences");
    		return;
    	}    		
    	
    	// A single query covers every remaining org at once.
    	List<Conference> activeTrialConferencesToBeLimited = conferenceService.findActiveOrWaitingConferencesForOrgs(activeTrialOrgIdsThatApplyTrialLimits);
    	if ( CollectionUtils.isEmpty(activeTrialConferencesToBeLimited) ) {
    		LOGGER.info("no active trial conferences that apply limits; no users to be removed from trial conferences");
    		return;
    	}    		
    	
    	for( Conference conference : activeTrialConferencesToBeLimited ) {
            // When runAsQuartzJob is true, the conferences are still looked up but nobody is
            // removed; only a false flag removes participants.
            if(!runAsQuartzJob) {
                kickoutParticipantsFromConference(conference);
            }
    	}
    }

	    List<Long> getActiveTrialOrgIds() {
	    	List<RegistrationTrial> activeTrials = organizationService.getAllActiveTrials();
	    	List<Long> activeTrialOrgIds = getOrgIds(activeTrials);
		return activeTrialOrgIds;
    }
    

	    List<Long> getOrgIdsThatApplyTrialLimits(List<Long> orgIds) {
	        // Makes one constant lookup per org id and keeps only the orgs whose
	        // VIRAL_TRIAL_APPLY_LIMITS reads true, in input order.
	        return orgIds.stream()
	    		.filter(orgId->companyConstantService.getConstantBooleanValue(orgId, ConstantKey.VIRAL_TRIAL_APPLY_LIMITS))
	    		.collect(Collectors.toList());
    }

    List<Long> getOrgIds(List<RegistrationTrial> activeTrials) {
        // Produces one id per trial, so an organization with two active trials appears twice.
        return activeTrials.stream().map(registrationTrial->registrationTrial.getOrganization().getId()).collect(Collectors.toList());
    }

    void kickoutParticipantsFromConference(Conference conference) {
    	List<ConferenceParticipant> conferenceParticipants = getParticipantsThatShouldBeKickedOutOfTrialConference(conference);
    	// Still called, with an empty list, when the org is under its limit.
    	conferenceService.kickParticipantsFromConference(conference, conferenceParticipants);
    }

    @Override
    public List<ConferenceParticipant> getParticipantsThatShouldBeKickedOutOfTrialConference(Conference conference) {
    	long orgId = conference.getOrgId();
    	// The credit check runs once per conference, before any participant is examined.
    	boolean isTrialCompanyOutOfConferenceCredit = isTrialCompanyOutOfConferenceCredit(orgId);
    	if ( ! isTrialCompanyOutOfConferenceCredit ) {
    		LOGGER.info("conference " + conference.getId() + " belongs to trial company orgId=" + orgId + " that is under the conference limit");
    		// Also reached for non-trial orgs, because isTrialCompanyOutOfConferenceCredit returns
    		// false for them.
    		return Collections.emptyList();
    	}
    	List<ConferenceParticipant> trialConferenceParticipantsToRemoveFromConference = getTrialConferenceParticipantsToRemoveFromConference(conference);
		return trialConferenceParticipantsToRemoveFromConference;
	}

	List<ConferenceParticipant> getTrialConferenceParticipantsToRemoveFromConference(Conference conference) {
		// Null entries in the participant list are dropped, because
		// shouldKickoutConferenceParticipant returns false for them.
		List<ConferenceParticipant> participantsToKickout = conference.getParticipants().stream()
				.filter(conferenceParticipant->shouldKickoutConferenceParticipant(conferenceParticipant))
				.collect(Collectors.toList());
		return participantsToKickout;
	}

	boolean shouldKickoutConferenceParticipant(ConferenceParticipant conferenceParticipant) {
		if ( conferenceParticipant == null ) {
			return false;
		}
		// The current time is taken separately for each participant, so each one is measured
		// against the moment it is checked.
		Date now = new Date();
		boolean shouldKickoutConferenceParticipant = hasParticipantBeenInConferenceForMinimumTime(conferenceParticipant, MINIMUM_TIME_IN_TRIAL_CONFERENCE_IN_MINUTES,now);
		return shouldKickoutConferenceParticipant;
	}

	boolean hasParticipantBeenInConferenceForMinimumTime(ConferenceParticipant conferenceParticipant,
                                                         int minimumTimeInMinutes, Date since) {
    	// Participants no longer in the conference are skipped before their join date is read.
    	if ( ! conferenceService.isParticipantInConference(conferenceParticipant) ) {
    		return false;
    	}
    	
    	Date dateJoined = conferenceParticipant.getDateJoined();
    	long conferenceParticipationInSeconds = Duration.between(dateJoined.toInstant(), since.toInstant()).getSeconds();
    	// With the minimum of 1 minute this is 60 seconds: a participant who joined 59 seconds ago
    	// stays, and one who joined 60 seconds ago is removed.
    	long minimumTimeInSeconds = minimumTimeInMinutes * 60;
    	boolean hasBeenInConferenceForMinimumTime = conferenceParticipationInSeconds >= minimumTimeInSeconds;
    	
    	LOGGER.info("conferenceParticipant " + conferenceParticipant.getDisplayName() + " in trial orgId=" + conferenceParticipant.getConference().getOrgId() + 
    			" has been in trial conference for " + conferenceParticipationInSeconds + " seconds:" + 
    			(hasBeenInConferenceForMinimumTime ? " remove him" : " leave him alone")  
    			);
		return hasBeenInConferenceForMinimumTime;
	}

	/**
	 * @return false if the org is not a trial
	 */
	boolean isTrialCompanyOutOfConferenceCredit(long orgId) {

    	// A non-trial org never counts as out of credit, whatever its usage.
    	if( organizationService.isNotTrial(orgId) ) {
    		return false;
    	}

    	int conferenceDurationInSeconds = getConferenceDurationInSeconds(orgId);
		int conferenceDurationLimitInSeconds = getConferenceDurationLimitInSeconds(orgId);
    	// Reaching the limit exactly counts as out of credit: 1500 seconds used against the
    	// default 1500 returns true. With a limit of 0, every trial org is out of credit.
    	boolean isTrialCompanyOutOfConferenceCredit = conferenceDurationInSeconds >= conferenceDurationLimitInSeconds;
		return isTrialCompanyOutOfConferenceCredit;
	}
}
