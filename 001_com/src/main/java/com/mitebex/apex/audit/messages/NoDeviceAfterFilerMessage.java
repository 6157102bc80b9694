/*
 * Extends the person-ID token message with a free-text deviceNames value, written after personId
 * in the JSON and read back by key.
 */
package com.mitebex.apex.audit.messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class NoDeviceAfterFilerMessage extends PersonRelatedMessage {

	private static final String DEVICE_NAMES = "deviceNames";
	/**
	 * This is an instance field rather than a static one, yet it is already set when the parsing
	 * constructor reads it, because field initializers run right after super returns.
	 */
	private Collection<String> validTokens = Arrays.asList(PERSON_ID, DEVICE_NAMES);
	
	private String deviceNames;

	public NoDeviceAfterFilerMessage(long accountPid, String deviceNames) {
		super(accountPid);
		this.deviceNames = deviceNames;
	}

	/**
	 * The JSON text is parsed twice, once by the parent for personId and again here for
	 * deviceNames; an absent key leaves deviceNames null.
	 */
	public NoDeviceAfterFilerMessage(String tokenMessage) {
		super(tokenMessage);
		Map<String,String> tokens = this.parseMessage(tokenMessage, validTokens);
		this.setDeviceNames(tokens.get(DEVICE_NAMES));
	}

	
	protected Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		tokens.put(PERSON_ID, Long.toString(this.getPersonId()));
		tokens.put(DEVICE_NAMES, this.getDeviceNames());
		return tokens;
	}

	public String getDeviceNames() {
		return deviceNames;
	}

	public void setDeviceNames(String deviceNames) {
		this.deviceNames = deviceNames;
	}
	
}
