/*
 * Holds Plivo and Twilio conference services, which are set through setters, and routes a
 * conference, or a bridge number and conference SID pair, to one of them. A conference counts as
 * Plivo when its non-empty bridge number equals its conference SID ignoring case. Anything else,
 * including a null conference, goes to the Twilio service. A service that was never set comes back
 * as null.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.model.messaging.Conference;
import com.quabelor.reb.client.validation.ValidationHelper;

public class ConferenceServiceAdapterImpl implements ConferenceServiceAdapter {
	private TwilioConferenceService twilioConferenceService;
	private PlivoConferenceService plivoConferenceService;
	
	public void setPlivoConferenceService(
			PlivoConferenceService plivoConferenceService) {
		this.plivoConferenceService = plivoConferenceService;
	}

	public void setTwilioConferenceService(
			TwilioConferenceService twilioConferenceService) {
		this.twilioConferenceService = twilioConferenceService;
	}

	public ConferenceServiceImpl getConferenceService(Conference conference){
		if(isPlivoConference(conference)){
			return plivoConferenceService;
		}else{
			return twilioConferenceService;
		}
	}
	
	public ConferenceServiceImpl getConferenceService(String bridgeNumber, String conferenceSID) {
		if (isPlivoConference(bridgeNumber, conferenceSID)) {
			return plivoConferenceService;
		} else {
			return twilioConferenceService;
		}
	}
	
	private static boolean isPlivoConference(Conference conference){
		boolean isPlivoConference = false;
		
		if(conference != null && !ValidationHelper.isEmpty(conference.getBridgeNumber()) ) {
			// Example: a bridge number and SID that differ only in letter case pick Plivo, while a
			// null conference SID makes equalsIgnoreCase return false.
			isPlivoConference = conference.getBridgeNumber().equalsIgnoreCase(conference.getConferenceSid());
		}
		
		return isPlivoConference;
	}
	
	private static boolean isPlivoConference(String bridgeNumber, String conferenceSID) {
		// The emptiness check runs first, so a bridge number it rejects never reaches
		// equalsIgnoreCase.
		return !ValidationHelper.isEmpty(bridgeNumber) && bridgeNumber.equalsIgnoreCase(conferenceSID);
	}

	public PlivoConferenceService getPlivoConferenceService() {
		return plivoConferenceService;
	}
	public TwilioConferenceService getTwilioConferenceService() {
		return twilioConferenceService;
	}
	
}
