/*
 * Keeps a stored conference in step with the live participant list from the telephony provider,
 * and sends disconnect and mute requests through PlivoRestUtil. persistConferenceInfo drives the
 * status changes. A waiting conference with more than one live caller becomes active. An empty
 * live list ends an active conference, and ends a waiting one only when findDateOverlaps agrees.
 * Any other status ends the bridge at once. persistPlivoParticipants merges the live list into the
 * stored participants and saves the conference. The disconnect and mute calls find the provider
 * member id either in a call map filled by populateParticipantCallMap or on the stored participant
 * for the call SID.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.ConferenceParticipant;
import com.mitebex.apex.model.messaging.ConferenceStatus;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.util.PlivoRestUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plivo specific implementation of ConferenceService
 */
public class PlivoConferenceService extends ConferenceServiceImpl {
    /**
     * Recorded as the acting user name each time persistConferenceInfo ends a conference by
     * itself.
     */
    private static final String PLIVO_LAST_ACTION_USER_NAME = "PLIVO";
    /**
     * Fallback returned by getMaxParticipants when the org constant is missing or is not a
     * positive integer.
     */
    public static final Integer DEFAULT_MAX_PARTICIPANTS = 100;

    @Override
    public void persistConferenceInfo(Conference conference) {
        // Only a waiting conference with no end time is polled here; a waiting conference that
        // already has an end time falls to the last else and is ended.
        if (conference.getStatus() == ConferenceStatus.WAITING && conference.getEndTime() == null) {
            List<ConferenceParticipant> participants = PlivoRestUtil
                    .getConfParticipantsFromPlivo(conference, getCompanyConstantService());
            // Participants are merged and the conference is saved before the status check, so the
            // stored list is current even when the status stays the same.
            persistPlivoParticipants(participants, conference);
            // Two or more live callers make the conference active. With exactly one it stays
            // waiting. With none it ends only when findDateOverlaps returns true.
            if (participants.size() > 1) {
                conference.setStatus(ConferenceStatus.ACTIVE);
                update(conference);
            } else if (participants.isEmpty() && findDateOverlaps(conference)) {
                // Auto mark the conference as ended
                persistEndBridge(conference, PLIVO_LAST_ACTION_USER_NAME, conference.getOrgId());
            }
        } else if (conference.getStatus() == ConferenceStatus.ACTIVE) {
            // An active conference is polled again on each call and ends only when the provider
            // reports no callers at all.
            List<ConferenceParticipant> participants = PlivoRestUtil
                    .getConfParticipantsFromPlivo(conference, getCompanyConstantService());
            persistPlivoParticipants(participants, conference);
            if (participants.isEmpty()) {
                // Auto mark the conference as ended
                persistEndBridge(conference, PLIVO_LAST_ACTION_USER_NAME, conference.getOrgId());
            }
        } else {
            // Auto mark the conference as ended
            persistEndBridge(conference, PLIVO_LAST_ACTION_USER_NAME, conference.getOrgId());
        }
    }

    @Override
    List<Long> getParticipantIds(Conference conference) {
        // Both participant id lookups go to provider-specific DAO queries; the history variant
        // uses its own query.
        return conferenceDAO().getPlivoParticipantIds(conference);
    }

    @Override
    protected Boolean isParticipantDisconnected(Conference conference, String singleCall,
            Map<String, String> participantCallMap) {
        // A call counts as disconnected only when its SID is non-empty and is a key in the map; an
        // empty SID gives false.
        boolean success = false;
        if (!ValidationHelper.isEmpty(singleCall)) {
            success = participantCallMap.containsKey(singleCall);
        }
        return success;
    }

    @Override
    public boolean disconnect(String conferenceSid, String callSID, Map<String, String> participantCallMap, long orgId) {
        // Starts as true, so a call SID that is not in the map is reported as a success without
        // any provider request.
        boolean success = true;
        if (participantCallMap.containsKey(callSID)) {
            // The map value for the call SID is passed as the provider member id.
            success = PlivoRestUtil.disconnectCall(conferenceSid, callSID, participantCallMap.get(callSID),
                    getCompanyConstantService(), getWebserverURL(), orgId);

        }
        return success;
    }

    private String getWebserverURL() {
        return getGlobalConstantsService().getWebserverURL();
    }

    @Override
    List<Long> getParticipantIdsForHistory(Conference conference) {
        return conferenceDAO().getPlivoParticipantIdsForHistory(conference);
    }

    @Override
    public boolean disconnect(String bridgeNumber, String conferenceSid, String callSID, long orgId) {
        boolean successful = false;
        // Unlike the map-based overload, this reads the stored participant and returns false when
        // it is missing or has no member id.
        ConferenceParticipant participant = getParticipantByCallSID(callSID);
        if (participant != null && !ValidationHelper.isEmpty(participant.getMemberId())) {
            successful = PlivoRestUtil.disconnectCall(conferenceSid, callSID, participant.getMemberId(),
                    getCompanyConstantService(), getWebserverURL(), orgId);
        }
        return successful;
    }

    /**
     * The bridge number is used as the conferenceSid
     */
    @Override
    public String getStableConferenceSid(String bridgeNumber) {
        return bridgeNumber;
    }

    /**
     * Populate the participant maps with data from Plivo
     *
     */
    @Override
    public void populateParticipantCallMap(String bridgeNumber, Map<String, String> participantCallMap, long orgId) {
        // Each live caller is put with its call SID as key and member id as value. The map is not
        // cleared first, and an existing SID is overwritten.
        List<ConferenceParticipant> participantsInPlivo = PlivoRestUtil.getConfParticipantsFromPlivo(bridgeNumber, orgId,
                getCompanyConstantService());
        for (ConferenceParticipant p : participantsInPlivo) {
            participantCallMap.put(p.getCallSID(), p.getMemberId());
        }
    }

    @Override
    public boolean muteCall(String conferenceSid, String bridgeNumber, String callSid, boolean mute, long orgId) {
        boolean successful = false;
        // Muting needs the stored member id; without the participant or its member id no request
        // is sent and false is returned.
        ConferenceParticipant participant = getParticipantByCallSID(callSid);
        if (participant != null && !ValidationHelper.isEmpty(participant.getMemberId())) {
            successful = PlivoRestUtil.sendToggleMute(conferenceSid, callSid, participant.getMemberId(), mute,
                    getCompanyConstantService(), orgId);
        }
        return successful;
    }

    /**
     * Makes the conference participants consistent with the list of participants from Plivo and saves the conference.
     *
     * @param participants
     *            A list of participants from the API
     * @param conference
     *            The conference that the participants are in
     */
    private void persistPlivoParticipants(List<ConferenceParticipant> participants, Conference conference) {
        // Implementation Details:
        // 1. Disconnect all participants not in the participants list (result from API)
        // 2. Using the query response, Create/Update the participants from the API
        // 3. Save the conference

        // Step 1. Disconnect anyone not in list of participants from Plivo
        Map<String, ConferenceParticipant> participantMapFromPlivo = new HashMap<String, ConferenceParticipant>();
        // Keys the live callers by call SID for the membership test below; if a SID repeats, the
        // last entry wins.
        for (ConferenceParticipant p : participants) {
            participantMapFromPlivo.put(p.getCallSID(), p);
        }

        for (ConferenceParticipant p : conference.getParticipants()) {
            if (!participantMapFromPlivo.containsKey(p.getCallSID())) {
                // Only a participant who joined and has not yet left gets a leave time, so an
                // earlier leave time is never replaced.
                if (p.getDateJoined() != null && p.getDateLeft() == null) {
                    p.setDateLeft(new Date());
                    p.setConnected(false);
                }
            } else {
                // A stored participant who shows up again in the live list is reconnected by
                // clearing its leave time.
                p.setDateLeft(null);
                p.setConnected(true);
            }
        }

        // Step 2. Create/Update the participants reported by Plivo
        Map<String, ConferenceParticipant> participantMap = new HashMap<String, ConferenceParticipant>();
        // Built after the reconnect loop, so it holds only the stored participants that existed
        // before the merge.
        for (ConferenceParticipant p : conference.getParticipants()) {
            participantMap.put(p.getCallSID(), p);
        }

        for (ConferenceParticipant participant : participants) {
            ConferenceParticipant p = participantMap.get(participant.getCallSID());
            // A live caller with no stored match is added as is, then updated below with its own
            // values.
            if (p == null) {
                p = participant;
                conference.getParticipants().add(p);
            }

            p.setConnected(true);
            p.setMuted(participant.isMuted());
            p.setMemberId(participant.getMemberId());
            // Join time, mute state and member id always take the live values; the display name is
            // copied only when the stored one is empty.
            p.setDateJoined(participant.getDateJoined());

            if (StringUtility.isEmptyString(p.getDisplayName())) {
                p.setDisplayName(participant.getDisplayName());
            }
        }

        // We have to ensure the display name is set for all participants,
        // including those who are no longer there.
        setDisplayNameFromAudit(conference, conference.getParticipants());

        // Step 3. Save the conference
        save(conference);
    }

    @Override
    public int getMaxParticipants(Conference conference, long orgId) {
        String maxParticipants = getCompanyConstantService().getConstantValue(orgId, ConstantKey.PLIVO_CONF_MAX_PARTICIPANTS);
        // A constant that passes the positive-integer check is parsed and returned. Otherwise the
        // default of 100 is logged and returned.
        if (ValidationHelper.isPositiveIntegerGreaterThan(maxParticipants, 0)) {
            return Integer.parseInt(maxParticipants);
        } else {
            getLogger().info(
                    "PLIVO_CONF_MAX_PARTICIPANTS is not set to valid positive number. The default value for maximum participants will be used:"
                            + DEFAULT_MAX_PARTICIPANTS);
            return DEFAULT_MAX_PARTICIPANTS;
        }
    }
}
