/*
 * Base token message for events tied to one person, serialized as JSON with the single key
 * personId. Subclasses extend the map by calling super.getTokens first, and they reuse the parsing
 * constructor to read personId before their own keys.
 */
package com.mitebex.apex.audit.messages;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PersonRelatedMessage extends AbstractAuditEventMessage {

	private long personId = -1;
	public static final String PERSON_ID = "personId";

	private static final Collection<String> validTokens = Arrays.asList(PERSON_ID);


	public PersonRelatedMessage(long accountPid) {
		this.personId = accountPid;
	}

	/**
	 * Long.parseLong rejects a null or non-numeric personId with NumberFormatException. That is
	 * rethrown as AlarmPointInvalidDataException, whose text names the
	 * PERSON_NO_NOTIFIABLE_DEVICES type and the raw message. The value goes in through
	 * setPersonId, so a subclass that overrides the setter receives it.
	 */
	public PersonRelatedMessage(String tokenMessage) {
		try {
			Map<String,String> tokens = this.parseMessage(tokenMessage, validTokens);
			this.setPersonId(Long.parseLong(tokens.get(PERSON_ID)));
		} catch(NumberFormatException ex) {
			throw new AlarmPointInvalidDataException(MessageFormat.format(LogMessages.CANNOT_PARSE_TOKEN_EVENT_MESSAGE_FOR.getLogMessage(), AlarmPointAuditEventType.PERSON_NO_NOTIFIABLE_DEVICES, tokenMessage), ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.audit.messages.AbstractAuditEventMessage#getTokens()
	 */
	@Override
	protected Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		tokens.put(PERSON_ID, Long.toString(this.getPersonId()));
		return tokens;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}


}
