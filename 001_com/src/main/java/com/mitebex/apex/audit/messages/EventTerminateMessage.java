/*
 * Carries a single termination time in milliseconds as an audit token message, written as JSON
 * with the key terminationMs and rebuilt from that same text.
 */
package com.mitebex.apex.audit.messages;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventTerminateMessage extends AbstractAuditEventMessage {

	private static final String TERMINATION_MS = "terminationMs";
	private static final List<String> validTokens = Arrays.asList(TERMINATION_MS);
	private long terminationMs = 0;

	public EventTerminateMessage(long terminationMs) {
		this.terminationMs = terminationMs;
	}

	/**
	 * A missing or non-numeric terminationMs makes Long.parseLong throw NumberFormatException,
	 * which is rewrapped with the raw message; an empty message fails earlier, inside
	 * parseMessage.
	 */
	public EventTerminateMessage(String tokenMessage) throws AlarmPointInvalidDataException {
		try {
			Map<String, String> tokens = this.parseMessage(tokenMessage, validTokens);
	        this.setTerminationMs(Long.parseLong(tokens.get(TERMINATION_MS)));
		} catch(NumberFormatException ex) {
			throw new AlarmPointInvalidDataException(MessageFormat.format(LogMessages.CANNOT_PARSE_TOKEN_EVENT_MESSAGE.getLogMessage(), tokenMessage), ex);
		}
		
	}

	@Override
	protected Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		// Stored as a decimal string, so a value of 1500 serializes as {"terminationMs":"1500"}.
		tokens.put(TERMINATION_MS, Long.toString(this.getTerminationMs()));
		return tokens;
	}

	public long getTerminationMs() {
		return this.terminationMs;
	}

	public void setTerminationMs(long terminationMs) {
		this.terminationMs = terminationMs;
	}

}
