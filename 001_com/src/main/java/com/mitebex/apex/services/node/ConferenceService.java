/*
 * Declares the conference operations: finding conferences by bridge number, event, numeric id,
 * UUID or initiator; tracking participants, including mute, speaking and leave times; ending
 * bridges and disconnecting calls; and usage and capacity checks per org. Several participant
 * updates take only a call SID: mute, unmute, speaking, not speaking and date left. Paged
 * participant reads return BufferedResults from a start index and batch size.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.audit.PhoneCallAuditEvent;
import com.mitebex.apex.exceptions.InternationalizedCheckedException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.ConferenceParticipant;
import com.mitebex.apex.model.messaging.ConferenceStatus;
import com.quabelor.reb.client.admin.SubAccountInfoDTO;
import com.quabelor.reb.client.reporting.BufferedResults;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface ConferenceService
{
    public Conference findWaitingOrActiveByNumber( String bridgeNumber );
    
    public void updateConferenceParticipantDateLeftByConfId( long conferenceId, Date dateLeft );
    
    public void save( Conference reloadedConference );
    
    /**
     * bridgeNumber and conferenceSID are the pair ConferenceServiceAdapterImpl routes on: when the
     * non-empty bridge number equals the SID ignoring case, the Plivo service is chosen, otherwise
     * the Twilio one.
     */
    public boolean disconnect( String bridgeNumber, String conferenceSID, String callSID, long orgId );
    
    /**
     * Unlike the overload further down, this one takes an already loaded Conference and a long end
     * time, returns nothing and declares no checked exception.
     */
    public void persistEndBridge( Conference conference, String bridgeNumber, long endTime );
    
    public int getMaxParticipants( Conference conference, long orgId );
    
    public Conference createHostedConferenceBridge( long orgId );
    
    public List<Conference> findWaitingExpiredOrActiveInvalidConferences(
        long twilioMaxCallDurationMs  );
    
    public void persistNonExpiredConferenceInfo();
    
    public ConferenceStatus updateConferenceStatus(
        UUID conferenceId,
        UUID participantId, boolean mute, String callSid);
    
    public Conference findByEventId( long eventId );
    
    public Conference findByConferenceId( long conferenceId );
    
    public Conference findByConferenceUUID( UUID conferenceUUID );
    
    public List<Conference> findByInitiator(long creatingUserId);

    public List<PhoneCallAuditEvent> getParticipantsByConferenceId(long conferenceId);

    public String getInitiatingScenarioName( long conferenceId );

    public List<PhoneCallAuditEvent> getParticipantsByEventId( long eventId );

    public Date getParticipantEndTime( long conferenceId, String callSid );

	/**
	 * Declares InterruptedException and IOException, so callers must catch or propagate both; a
	 * single mute flag is passed for the whole list of call SIDs.
	 */
	public boolean concurrentToggleMuteAllCall(String conferenceSid, List<String> callSids, boolean mute, long orgId)
			throws InterruptedException, IOException;
	
	public void setConferenceMuteState( String conferenceSid, boolean muted, long orgId );
    
    public Long getCompanyIdByConferenceId( long conferenceId );

    public List<String> getActiveParticipants( String conferenceSid );
    
    /**
     * Two device lookups by number: this one scopes by numeric org id and a number category, the
     * next by the org's external id string.
     */
    public Device getUniqueDeviceByNumber(final String number, final String numberCat, long orgId);
    
    public Device findUniqueDeviceForPhoneNumber(final String number, final String orgExternalId);

	public void update(Conference conference);
	
	public void updateConfParticipantName(Long participantId, String name);

	void updateConferenceNameByBridgeNumber(String uniqueBridgeNumber, String name);

    void updateConferenceDescByBridgeNumber(String bridgeNumber, String description);
    
    /**
     * Ends the bridge number for a given callSid.
     * Returns false if a conference object ended up still being active.
     */
    public boolean persistEndBridge(String uniqueBridgeNumber, String conferenceSid, String callSid, long orgId) throws InternationalizedCheckedException;

	public void persistUnmuteCall(String callSid);

	public void persistMuteCall(String callSid);
	
	public void persistIsSpeaking(String callSid);

	public void persistIsNotSpeaking(String callSid);

	public void updateConferenceParticipantDateLeft(String callSid);
	
	/**
	 * Both buffered reads page through participants from startIndex in chunks of batchSize;
	 * getParticipants below returns the full list in one call.
	 */
	public BufferedResults<ConferenceParticipant> getBufferedParticipants(Conference conference, int startIndex,
			int batchSize);

	public BufferedResults<ConferenceParticipant> getBufferedParticipantsForHistory(Conference conference, int startIndex,
			int batchSize);
	
	public List<ConferenceParticipant> getParticipants(Conference conference);
	
	public void persistExpiredOrInvalidConferenceInfo(String conferenceSid);
	
	public ConferenceParticipant getParticipantByCallSID(String callSid);
    
	public int getActiveParticipantsCount(String conferenceSid);
	
    boolean hasInProgressExtensions(String conferenceSid);

	public int getParticipationCount(Long conferenceId);
	
	public String getStableConferenceSid(String conferenceSid);
	
	public void setConferenceParticipant(Long conferenceId, String callSid, String accountSid, Long personOrGroupId, String number, Date confDate);

	/**
	 * Scoped by a subaccount id, where disconnect and the mute-all methods take an org id.
	 */
	boolean muteCall(String bridgeNumber, String conferenceSID, String callSID, boolean newMuteStatus, long subaccountId);

	boolean isConferenceFull(Conference conference);
	
	SubAccountInfoDTO getSubAccount(String sid);

    void refreshAllCallsState();

    void updateParticipantMuteState( String callSid, boolean muted );

    int getTotalConferenceUsageInSeconds( long orgId );

    boolean hasTrialExceededConferenceUsageLimit( long orgId );

    boolean isParticipantInConference( ConferenceParticipant participant );

	List<Conference> findActiveOrWaitingConferencesForOrgs( List<Long> organizationIds );
	
	void kickParticipantsFromConference(Conference conference, List<ConferenceParticipant> participants);

	void migrateJobs();
}
