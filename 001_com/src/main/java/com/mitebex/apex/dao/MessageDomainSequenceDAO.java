package com.mitebex.apex.dao;

import com.mitebex.apex.model.messaging.MessageDomain;

/**
 * Hands out message numbers per message domain.
 */
public interface MessageDomainSequenceDAO {

	/**
	 * Get next id in sequence for MessageDomain.
	 * @param messageDomain
	 */
	long nextMessageNumber(MessageDomain messageDomain);
    
}
