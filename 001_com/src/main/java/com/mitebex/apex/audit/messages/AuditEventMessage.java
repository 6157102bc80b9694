package com.mitebex.apex.audit.messages;

/**
 * Interface that should be implemented by all AuditEventMessages.
 * The message should be a bean that is serialized as JSON.
 */
public interface AuditEventMessage {

	/**
	 * Returns a JSON snippet of the bean.
	 * @return a JSON snippet of the bean.
	 */
	public String getTokenMessage();
}
