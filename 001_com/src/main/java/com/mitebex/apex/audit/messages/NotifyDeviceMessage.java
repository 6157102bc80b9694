/*
 * Pairs a person ID with a device ID in the token message, with the keys personId then deviceId.
 * The class keeps its own personId field and overrides both getPersonId and setPersonId. Reads and
 * writes made through those two methods therefore go to this field rather than the parent's, and
 * getTokens, inherited from the parent, writes this field's value.
 */
package com.mitebex.apex.audit.messages;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotifyDeviceMessage extends PersonRelatedMessage {

	public static final String DEVICE_ID = "deviceId";

	private static Collection<String> validTokens = Arrays.asList(PERSON_ID, DEVICE_ID);
	// no initializer: the parent constructor sets it through the overridden setter
	private long personId;
	private long deviceId = -1;

	public NotifyDeviceMessage(long accountDeliveryPid, long deviceStatePid) {
		super(accountDeliveryPid);
		// The parent constructor assigns its own private field directly, not through the setter,
		// so without this call getPersonId would return 0.
		this.setPersonId(accountDeliveryPid);
		deviceId = deviceStatePid;
	}

	public NotifyDeviceMessage(String tokenMessage) throws AlarmPointInvalidDataException {
		super(tokenMessage);
		try {
			// Wraps a missing or non-numeric deviceId into AlarmPointInvalidDataException with the
			// raw message; the parent has already parsed personId by this point.
			Map<String,String> tokens = this.parseMessage(tokenMessage, validTokens);
			this.setDeviceId(Long.parseLong(tokens.get(DEVICE_ID)));
		} catch(NumberFormatException ex) {
			throw new AlarmPointInvalidDataException(MessageFormat.format(LogMessages.CANNOT_PARSE_TOKEN_EVENT_MESSAGE.getLogMessage(), tokenMessage), ex);
		}

	}

	@Override
	protected Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		tokens.putAll(super.getTokens());
		tokens.put(DEVICE_ID, Long.toString(this.getDeviceId()));
		return tokens;
	}

	@Override
	public long getPersonId() {
		return this.personId;
	}

	@Override
	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

}
