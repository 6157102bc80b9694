/*
 * Records the protocol and protocol provider used when a notification was created, as a two-key
 * JSON token message. One constructor takes the values directly; the other rebuilds them from text
 * produced by getTokens.
 */
package com.mitebex.apex.audit.messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The {@link NotificationCreationMessage} to store provider and protocol information.
 */
public class NotificationCreationMessage extends AbstractAuditEventMessage {

	public static final String PROTOCOL = "protocol";
	public static final String PROTOCOL_PROVIDER = "protocolProvider";
	
	private static final Collection<String> validTokens = Arrays.asList(PROTOCOL, PROTOCOL_PROVIDER);
	
	private String protocol;
	private String protocolProvider;
	
	public NotificationCreationMessage(String protocol, String protocolProvider) {
		this.protocol = protocol;
		this.protocolProvider = protocolProvider;
	}

	/**
	 * Keys missing from the JSON leave the matching field null. An empty message throws
	 * AlarmPointInvalidDataException from parseMessage, which is unchecked and so needs no throws
	 * clause here.
	 */
	public NotificationCreationMessage(String tokenMessage) {
		Map<String,String> tokens = this.parseMessage(tokenMessage, validTokens);
		this.protocol = tokens.get(PROTOCOL);
		this.protocolProvider = tokens.get(PROTOCOL_PROVIDER);
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.audit.messages.AbstractAuditEventMessage#getTokens()
	 */
	@Override
	protected final Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		tokens.put(PROTOCOL, protocol);
		tokens.put(PROTOCOL_PROVIDER, protocolProvider);
		
		return tokens;
	}

	public final String getProtocol() {
		return protocol;
	}

	public final void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public final String getProtocolProvider() {
		return protocolProvider;
	}

	public final void setProtocolProvider(String protocolProvider) {
		this.protocolProvider = protocolProvider;
	}
}
