package com.mitebex.apex.audit.messages;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.foundation.utility.StringUtility;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;

/**
 * All AuditEventMessage Beans should extend this bean.
 */
public abstract class AbstractAuditEventMessage implements AuditEventMessage {

	/*
	 * @see com.mitebex.apex.audit.messages.AuditEventMessage#getTokenMessage()
	 */
	@Override
	public String getTokenMessage() {
		// The JSON key order follows the map returned by getTokens, which is a LinkedHashMap in
		// every subclass shown.
		return new Gson().toJson(this.getTokens());
	}

	/**
	 * Returns the Map of key/value pairs for the message.
	 * @return a {@link Map} of key/value pairs for the message.
	 */
	protected abstract Map<String, String> getTokens();

	/**
	 * Parses the JSON token message of an audit event.
	 * @param auditEventMessage the JSON token message.
	 * @param validTokens a {@link Collection} of valid keys for the message.
	 * @return a {@link Map} of key/value pairs for the message.
	 * @throws AlarmPointInvalidDataException if the message is empty or cannot be parsed.
	 */
	protected Map<String, String> parseMessage(String auditEventMessage, Collection<String> validTokens) throws AlarmPointInvalidDataException {
		// Empty or null input is rejected before Gson is called, so callers get one exception type
		// for every unparseable message.
		if(StringUtility.isEmptyString(auditEventMessage)) {
			throw new AlarmPointInvalidDataException(LogMessages.CANNOT_PARSE_NULL_MESSAGE_FOR.getLogMessage());
		}
		try {
			// The anonymous TypeToken subclass keeps the generic Map<String, String> type so Gson
			// can target it. The validTokens argument is not read here, so unknown keys pass
			// through.
			Type messageType =  new TypeToken<Map<String, String>>(){}.getType();
			return new Gson().fromJson(auditEventMessage, messageType);
		} catch (JsonParseException ex) {
			throw new AlarmPointInvalidDataException(MessageFormat.format(LogMessages.CANNOT_PARSE_TOKEN_EVENT_MESSAGE.getLogMessage(), auditEventMessage));
		}
	}

}
