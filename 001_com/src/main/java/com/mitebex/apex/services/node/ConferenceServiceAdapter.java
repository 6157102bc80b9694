/*
 * Gives access to the PlivoConferenceService and TwilioConferenceService instances.
 */
package com.mitebex.apex.services.node;

public interface ConferenceServiceAdapter {
	public PlivoConferenceService getPlivoConferenceService();
	public TwilioConferenceService getTwilioConferenceService();
}
