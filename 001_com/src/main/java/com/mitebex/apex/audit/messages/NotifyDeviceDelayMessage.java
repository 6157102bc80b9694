/*
 * Adds a delay in minutes to the person and device tokens of its parent, giving JSON keys
 * personId, deviceId and delayInMin in that order. Parsing runs up the chain first, so the parent
 * constructors read personId and deviceId before this class reads delayInMin.
 */
package com.mitebex.apex.audit.messages;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotifyDeviceDelayMessage extends NotifyDeviceMessage {

	public static final String DELAY_IN_MIN = "delayInMin";

	private static Collection<String> validTokens = Arrays.asList(PERSON_ID, DEVICE_ID, DELAY_IN_MIN);
	private long delayInMin = -1;

	public NotifyDeviceDelayMessage(long accountDeliveryPid, long deviceStatePid, long delayInMin) {
		super(accountDeliveryPid, deviceStatePid);
		this.delayInMin = delayInMin;
	}

	/**
	 * A missing or non-numeric delayInMin throws NumberFormatException straight out, since this
	 * constructor has no catch of its own.
	 */
	public NotifyDeviceDelayMessage(String tokenMessage) throws AlarmPointInvalidDataException {
		super(tokenMessage);
		Map<String,String> tokens = this.parseMessage(tokenMessage, validTokens);
	    this.setDelayInMin(Long.parseLong(tokens.get(DELAY_IN_MIN)));
	}

	@Override
	protected Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		tokens.putAll(super.getTokens());
		tokens.put(DELAY_IN_MIN, Long.toString(this.getDelayInMin()));
		return tokens;
	}

	public long getDelayInMin() {
		return delayInMin;
	}

	public void setDelayInMin(long delayInMin) {
		this.delayInMin = delayInMin;
	}

}
