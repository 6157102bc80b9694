/*
 * Wraps calls to the Plivo REST API for live conferences: listing members, muting or unmuting one,
 * hanging one up, and playing a sound to a call. Each public operation builds a fresh client from
 * per-organization constants through createRestClient and sends a parameter map keyed by the
 * constants below. A non-null response with an empty error field counts as success. Error
 * responses and PlivoExceptions are logged and reported through a false return or an empty list,
 * never thrown. disconnectCall calls playSound first, so a goodbye recording can play before the
 * member is hung up.
 */
package com.quabelor.reb.util;

import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.ConferenceParticipant;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.log.FormattedLogging;
import com.plivo.helper.api.client.RestAPI;
import com.plivo.helper.api.response.conference.ConferenceMember;
import com.plivo.helper.api.response.response.GenericResponse;
import com.plivo.helper.exception.PlivoException;
import com.quabelor.reb.client.validation.ValidationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class PlivoRestUtil {
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(PlivoRestUtil.class);
	
	//Plivo constants
	private static final String GOOD_BYE_RECORDING_URL = "/voicexml/rest/recording/get/0/common/english/Goodbye.wav";
	private static final String PLIVI_APIVERSION = "v1";
	/**
	 * Request parameter keys; conference_name carries either a bridge number or a conference SID,
	 * which isPlivoConference treats as the same value for Plivo conferences.
	 */
	private static final String PARAM_CONFERENCE_NAME = "conference_name";
	private static final String PARAM_MEMBER_ID = "member_id";
	private static final String PARAM_CALL_UUID = "call_uuid";
	private static final String PARAM_URLS = "urls";
	
	/**
	 * Get a list of conference participants associated with a plivo conference
	 */
	public static List<ConferenceParticipant> getConfParticipantsFromPlivo(Conference conference, CompanyConstantService constantsService) {
		String bridgeNumber = conference.getBridgeNumber();
		long orgId = conference.getOrgId();
		return getConfParticipantsFromPlivo(bridgeNumber, orgId, constantsService);
	}
	
	/**
	 * Get a list of conference participants associated with a plivo bridge number
	 */
	public static List<ConferenceParticipant> getConfParticipantsFromPlivo(String bridgeNumber, long orgId, CompanyConstantService constantsService) {
		// Returned in every outcome, so callers get an empty list rather than null when the lookup
		// fails or the conference has no members.
		List<ConferenceParticipant> participants = new ArrayList <ConferenceParticipant> ();
		
		try {
			//we can get the participants directly from plivo
			RestAPI client = createRestClient(constantsService, orgId);
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put(PARAM_CONFERENCE_NAME, bridgeNumber);
			com.plivo.helper.api.response.conference.Conference response = client.getLiveConference(params);
			
			// Same test as isSuccessResponse; otherwise the else branch logs the response, which
			// may be null.
			if (response != null && ValidationHelper.isEmpty(response.error)) {
				List<ConferenceMember> members = response.members;
				if (members != null && !members.isEmpty()) {
					for (ConferenceMember m : members) {
						ConferenceParticipant p = new ConferenceParticipant();
						p.setCallSID(m.callUUID);
						p.setDisplayName(m.to);
						p.setMuted(m.muted);
						p.setMemberId(m.memberId);
						// The live member data carries no speaking flag, so every participant
						// starts as not speaking.
						p.setSpeaking(Boolean.FALSE);
						
						// joinTime is the number of seconds since the member joined
						if (ValidationHelper.isInteger(m.joinTime)) {
							p.setDateJoined(new Date(System.currentTimeMillis() - Long.parseLong(m.joinTime) * 1000));
						}
						participants.add(p);
					}
				}
			} else {
				LOGGER.info("Unable to get participants with bridge number: " + bridgeNumber + " Reason: " + response );
			}
		} catch (PlivoException e) {
			LOGGER.info("Unable to get participants with bridge number: " + bridgeNumber + " Reason: " + e.getMessage() );
		}
			
		return participants;
	}
	
	/**
	 * Mute/unmutes a conference participant.
	 */
    public static boolean sendToggleMute(String conferenceSID, String callSID, 
    		String memberId, boolean mute, CompanyConstantService constantsService, long orgId) {
    	boolean success = false;
    	try {
			RestAPI client = createRestClient(constantsService, orgId);
			// callSID is used only in log messages; the member is addressed by conference name and
			// member id.
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put(PARAM_CONFERENCE_NAME, conferenceSID);
			params.put(PARAM_MEMBER_ID, memberId);
			GenericResponse response = null;
			
			// mute selects muteMember and false selects unmuteMember; both take the same two
			// parameters.
			if (mute) {
				response = client.muteMember(params);
			} else {
				response = client.unmuteMember(params);
			}
			success = isSuccessResponse(response);
			LOGGER.debug("Plivo Response: " + response);
			if (!success) {
				LOGGER.warn("Unable to mute/un-mute participant: (conference/call) " + 
					conferenceSID + "/" + callSID + " Reason: " + response );
			}
		} catch (PlivoException e) {
			LOGGER.warn("Unable to mute/un-mute participant: (conference/call) " + 
					conferenceSID + "/" + callSID + " Reason: " + e.getMessage() );
		}
    	return success;
    }

    /**
     * Ends conference for participant
     */
    public static boolean disconnectCall(String conferenceSID, String callSID, String memberId, 
    		CompanyConstantService constantsService, String webServerUrl, long orgId) {
    	boolean success = false;
    	
    	// The goodbye sound is only attempted when a web server URL is given; its result is
    	// ignored, and the hangup runs either way.
    	if (!ValidationHelper.isEmpty(webServerUrl)) {
    		try {
    			playSound(conferenceSID, callSID, webServerUrl + GOOD_BYE_RECORDING_URL, constantsService, orgId);
    			// Waits two seconds so the recording can play before the member is dropped; an
    			// interrupt only cuts the wait short.
    			Thread.sleep(2000);
    		} catch (InterruptedException ignored) {
    			
    		}
    	}
    	
    	try {
			RestAPI client = createRestClient(constantsService, orgId);
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put(PARAM_CONFERENCE_NAME, conferenceSID);
			params.put(PARAM_MEMBER_ID, memberId);
		
			GenericResponse response = client.hangupMember(params);
			success = isSuccessResponse(response);
			LOGGER.debug("Plivo Response: " + response);
			if (!success) {
				LOGGER.warn("Unable to kick participant: (conference/call) " + 
					conferenceSID + "/" + callSID + " Reason: " + response );
			}
		} catch (PlivoException e) {
			LOGGER.warn("Unable to kick participant: (conference/call) " + 
				conferenceSID + "/" + callSID + " Reason: " + e.getMessage() );
		}
    	
    	return success;
    }
    
    /**
     * Play a sound to participant by a callSID
     */
    public static boolean playSound(String conferenceSID, String callSID, String url, CompanyConstantService constantsService, long orgId) {
    	boolean success = false;
    	try {
			RestAPI client = createRestClient(constantsService, orgId);
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			// Playback targets the call by its UUID rather than the conference member;
			// conferenceSID appears only in the logs.
			params.put(PARAM_CALL_UUID, callSID);
			params.put(PARAM_URLS, url);
			GenericResponse response = client.play(params);
			success = isSuccessResponse(response);
			LOGGER.debug("Plivo Response: " + response);
			if (!success) {
				LOGGER.warn("Unable to play sound: (conference/call) " + 
					conferenceSID + "/" + callSID + " Reason: " + response );
			}
		} catch (PlivoException e) {
			LOGGER.warn("Unable to play sound: (conference/call) " + 
				conferenceSID + "/" + callSID + " Reason: " + e.getMessage() );
		}
    	
    	return success;
    }
	
	/**
	 * Is a plivo conference
	 */
	public static boolean isPlivoConference(Conference conference) {
		boolean isPlivoConference = false;
		if (conference != null && !ValidationHelper.isEmpty(conference.getBridgeNumber())) {
			// A conference counts as a Plivo one when its bridge number equals its conference SID,
			// ignoring case; a null conference or an empty bridge number gives false.
			isPlivoConference = conference.getBridgeNumber().equalsIgnoreCase(conference.getConferenceSid());
		}
		return isPlivoConference;
	}
	
	/**
	 * Is a plivo conference by bridgeNumber and conferenceSID
	 */
	public static boolean isPlivoConference(String bridgeNumber, String conferenceSID) {
		// Same rule for raw strings; a null conferenceSID makes equalsIgnoreCase return false.
		return !ValidationHelper.isEmpty(bridgeNumber) && bridgeNumber.equalsIgnoreCase(conferenceSID);
	}
	
	/**
	 * create a RestAPI
	 */
	private static RestAPI createRestClient(CompanyConstantService constantsService, long orgId) {
		// Credentials are read from the organization's company constants on every call, so no
		// client is cached between operations.
		String authId = constantsService.getConstantValue(
				orgId, ConstantKey.PLIVO_ACCOUNT_TOKEN);
		String authToken = constantsService.getConstantValue(
				orgId, ConstantKey.PLIVO_ACCOUNT_SID);
		return new RestAPI(authId, authToken, PLIVI_APIVERSION);
	}
	
	/**
	 * Is success response?
	 */
	private static boolean isSuccessResponse(GenericResponse response) {
		// Success test shared by the mute, hangup and play operations.
		return response != null && ValidationHelper.isEmpty(response.error);
	}
}
