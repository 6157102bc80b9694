/*
 * Stores a creation timestamp and a duration in milliseconds as a two-key JSON token message, with
 * keys creation then duration, both as decimal strings. The long-valued constructor records the
 * values, and the string constructor rebuilds them from stored text, failing with
 * AlarmPointInvalidDataException on bad input.
 */
package com.mitebex.apex.audit.messages;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Audit bean for persisting the creation time and duration of a REB event creation.
 */
public class RebEventCreateMessage extends AbstractAuditEventMessage {
	private static final String CREATION = "creation";
	private static final String DURATION = "duration";

	private long creationDate = 0;
	private long durationInMs = -1;
	private static final List<String> validTokens = Arrays.asList(CREATION, DURATION);

	public RebEventCreateMessage(long creationTime, long durationInMs) {
		this.creationDate = creationTime;
		this.durationInMs = durationInMs;
	}

	/**
	 * Both keys are required: if either is missing or is not a whole number, Long.parseLong
	 * throws, and the error is rewrapped naming REB_EVENT_CREATE. For example,
	 * {"creation":"1000","duration":"250"} yields creationDate 1000 and durationInMs 250.
	 */
	public RebEventCreateMessage(String tokenMessage) throws AlarmPointInvalidDataException {
		try {
			Map<String,String> tokens = this.parseMessage(tokenMessage, validTokens);
	        this.setCreationDate(Long.parseLong(tokens.get(CREATION)));
	        this.setDurationInMs(Long.parseLong(tokens.get(DURATION)));
		} catch(NumberFormatException ex) {
			throw new AlarmPointInvalidDataException(MessageFormat.format(LogMessages.CANNOT_PARSE_TOKEN_EVENT_MESSAGE_FOR.getLogMessage(), AlarmPointAuditEventType.REB_EVENT_CREATE, tokenMessage), ex);
		}

	}

	@Override
	protected Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		// The creation key is written before duration, and the parsing constructor reads them back
		// by key, not by position.
		tokens.put(CREATION, Long.toString(this.getCreationDate()));
		tokens.put(DURATION, Long.toString(this.getDurationInMs()));
		return tokens;
	}

	public long getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public long getDurationInMs() {
		return this.durationInMs;
	}

	public void setDurationInMs(long durationInMs) {
		this.durationInMs = durationInMs;
	}

}
