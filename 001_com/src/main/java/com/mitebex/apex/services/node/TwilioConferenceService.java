/*
 * Connects the conference service to Twilio. Participant lists, conference SIDs, disconnects and
 * mute toggles all come from TwilioRestUtil calls made with the company constant service and the
 * conference's org id, while participant ids come from the conference DAO. persistConferenceInfo
 * turns the live participant count into a status change. populateParticipantCallMap fills the
 * call-SID map that isParticipantDisconnected later checks. Each Twilio Boolean answer counts as
 * success only when it is Boolean.TRUE, so a null answer reads as failure.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.ConferenceStatus;
import com.mitebex.apex.services.view.ConstantKey;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.util.TwilioRestUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

/**
 * Twilio specific implementation of ConferenceService
 */
public class TwilioConferenceService extends ConferenceServiceImpl {
    /**
     * Passed to persistEndBridge as the acting user when a conference is ended because Twilio
     * lists no one in it.
     */
    private static final String TWILIO_LAST_ACTION_USER_NAME = "TWILIO";
    /**
     * Name of the child element read from each participant node to get its call SID.
     */
    private static final String CALL_SID_NODE = "CallSid";
    /**
     * Used by getMaxParticipants whenever the org's TWILIO_CONF_MAX_PARTICIPANTS value fails
     * validation.
     */
    public static final Integer DEFAULT_MAX_PARTICIPANTS = 250;

    /**
     * Ends a conference Twilio no longer reports participants for, and marks a waiting one active
     * once more than one participant is in it.
     */
    @Override
    public void persistConferenceInfo(Conference conference) {
        // The participant list is fetched fresh from Twilio on every call, so the status decision
        // below reflects the conference as Twilio sees it now.
        NodeList participants = TwilioRestUtil.getConfParticipantsFromTwilio(conference.getBridgeNumber(),
                conference.getConferenceSid(), getCompanyConstantService(), conference.getOrgId());
        // Zero participants ends the conference, and a WAITING conference with two or more becomes
        // ACTIVE. A waiting conference with exactly one participant, or an active one of any size,
        // is left unchanged.
        if (participants.getLength() == 0) {
            // Auto mark the conference as ended
            persistEndBridge(conference, TWILIO_LAST_ACTION_USER_NAME, conference.getOrgId());
        } else if (conference.getStatus() == ConferenceStatus.WAITING && participants.getLength() > 1) {
            // The status is set on the object first so that update receives the ACTIVE value.
            conference.setStatus(ConferenceStatus.ACTIVE);
            update(conference);
        }
    }

    @Override
    List<Long> getParticipantIds(Conference conference) {
        return conferenceDAO().getConferenceParticipantIds(conference.getId());
    }

    @Override
    List<Long> getParticipantIdsForHistory(Conference conference) {
        return conferenceDAO().getConferenceParticipantIdsForHistory(conference.getId());
    }

    /**
     * A call Twilio no longer lists among the conference's participants has left it.
     */
    @Override
    Boolean isParticipantDisconnected(Conference conference, String singleCall,
            Map<String, String> participantCallMap) {
        // The map keys are the call SIDs Twilio listed, as filled by populateParticipantCallMap.
        // An empty call SID never counts as disconnected, and a SID absent from the map does.
        return !ValidationHelper.isEmpty(singleCall) && !participantCallMap.containsKey(singleCall);
    }

    @Override
    boolean disconnect(String conferenceSid, String callSID, Map<String, String> participantCallMap, long orgId) {
        // A null or FALSE answer from disconnectCall both give false.
        return Boolean.TRUE.equals(TwilioRestUtil.disconnectCall(conferenceSid, callSID, getCompanyConstantService(), orgId));
    }

    @Override
    public boolean disconnect(String bridgeNumber, String conferenceSid, String callSID, long orgId) {
        return Boolean.TRUE.equals(TwilioRestUtil.disconnectCall(conferenceSid, callSID, getCompanyConstantService(), orgId));
    }

    /**
     * The SID of the waiting or active conference on the bridge; one not stored yet is looked up
     * at Twilio.
     */
    @Override
    public String getStableConferenceSid(String bridgeNumber) {
        // Returns null when the bridge has no waiting or active conference.
        Conference conference = findWaitingOrActiveByNumber(bridgeNumber);
        if (conference == null) {
            return null;
        }
        // A SID already stored on the conference is preferred, which saves a Twilio lookup.
        if (!ValidationHelper.isEmpty(conference.getConferenceSid())) {
            return conference.getConferenceSid();
        }
        return TwilioRestUtil.lookupConferenceSid(bridgeNumber, getCompanyConstantService(), conference.getOrgId());
    }

    /**
     * Populate the participant map with the call SIDs Twilio lists for the bridge's conference
     */
    @Override
    public void populateParticipantCallMap(String bridgeNumber, Map<String, String> participantCallMap, long orgId) {
        // The SID is looked up at Twilio each time rather than read from a stored conference.
        String conferenceSid = TwilioRestUtil.lookupConferenceSid(bridgeNumber, getCompanyConstantService(), orgId);
        NodeList participants = TwilioRestUtil.getConfParticipantsFromTwilio(bridgeNumber, conferenceSid,
                getCompanyConstantService(), orgId);
        for (int i = 0; i < participants.getLength(); i++) {
            // Key and value are both the call SID, so a repeated SID only overwrites itself.
            // Entries already in the caller's map are kept.
            String callSid = TwilioRestUtil.getNodeFirstValue(participants.item(i), CALL_SID_NODE);
            participantCallMap.put(callSid, callSid);
        }
    }

    @Override
    public boolean muteCall(String conferenceSid, String bridgeNumber, String callSid, boolean mute, long orgId) {
        return Boolean.TRUE.equals(TwilioRestUtil.sendToggleMute(conferenceSid, callSid, mute, getCompanyConstantService(), orgId));
    }

    @Override
    public int getMaxParticipants(Conference conference, long orgId) {
        // A missing or non-positive setting falls back to DEFAULT_MAX_PARTICIPANTS.
        String maxParticipants = getCompanyConstantService().getConstantValue(orgId, ConstantKey.TWILIO_CONF_MAX_PARTICIPANTS);
        // Only a value that passes the positive-integer check reaches parseInt. For example, "40"
        // gives 40, while an unset value gives 250 and a log line.
        if (ValidationHelper.isPositiveIntegerGreaterThan(maxParticipants, 0)) {
            return Integer.parseInt(maxParticipants);
        } else {
            getLogger().info(
                    "TWILIO_CONF_MAX_PARTICIPANTS is not set to valid positive number. The default value for maximum participants will be used:"
                            + DEFAULT_MAX_PARTICIPANTS);
            return DEFAULT_MAX_PARTICIPANTS;
        }
    }
}
