package com.mitebex.apex.dao;

import com.mitebex.apex.component.communication.EventEmailMessage;
import com.mitebex.apex.model.event.Event;

import java.util.List;

/**
 * Data access for email messages linked to events. A miss returns null for a single message and an
 * empty list for lookups by event.
 */
public interface EventEmailMessageDAO {
	/**
	 * Get message with a particular id
	 * 
	 * @param id  the message id
	 * @return the message, or null if no message matches this id
	 */
	EventEmailMessage get(long id);
	
	/**
	 * Get all the event email messages tied to a particular event
	 * 
	 * @param event  the event
	 * @return  the set of messages (or empty collection)
	 */
	List<EventEmailMessage> getByEvent(Event event);

	/** 
	 * Save or update an email message
	 * 
	 * @param message  the message
	 */
	void saveOrUpdate(EventEmailMessage message);
}
