/*
 * Token message for a delivery reported by a provider, holding the person ID from its parent plus
 * a device ID and a node name, both kept as strings. The JSON keys are written in the order
 * personId, deviceId, nodeName.
 */
package com.mitebex.apex.audit.messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProviderDeliveredMessage extends PersonRelatedMessage {

	public static final String NODE_NAME = "nodeName";
	/**
	 * Uses the same key text as the device ID key in NotifyDeviceMessage, but here the value is
	 * kept as a string and never parsed as a number.
	 */
	public static final String DEVICE_ID = "deviceId";

	private static final Collection<String> validTokens = Arrays.asList(PERSON_ID, NODE_NAME, DEVICE_ID);

	private String deviceId = null;
	private String nodeName = null;


	public ProviderDeliveredMessage(long accountPid, String deviceId, String nodeName) {
		super(accountPid);
		this.deviceId = deviceId;
		this.nodeName = nodeName;
	}

	public ProviderDeliveredMessage(String tokenMessage) {
		super(tokenMessage);
		Map<String,String> tokens = this.parseMessage(tokenMessage, validTokens);
		this.setNodeName(tokens.get(NODE_NAME));
		this.setDeviceId(tokens.get(DEVICE_ID));
	}


	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.audit.messages.AbstractAuditEventMessage#getTokens()
	 */
	@Override
	protected Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		tokens.putAll(super.getTokens());
		// String.valueOf turns a null deviceId into the text "null", so parsing the result back
		// gives deviceId "null" rather than null, while a null nodeName comes back as null.
		tokens.put(DEVICE_ID, String.valueOf(deviceId));
		tokens.put(NODE_NAME, nodeName);
		return tokens;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
