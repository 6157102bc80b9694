/*
 * Declares paired get and set methods for a list of scheduled messages, a page count, a message
 * count and a list of event templates, so a single object can carry all four together.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.scheduling.ScheduledMessage;

import java.util.List;

public interface ScheduledMessagesPage
{
	List<ScheduledMessage> getScheduledMessages();

	void setScheduledMessages( List<ScheduledMessage> scheduledMessages );

	int getNumberOfPages();

	void setNumberOfPages( int numberOfPages );

	int getNumberOfScheduledMessages();

	void setNumberOfScheduledMessages( int numberOfScheduledMessages );

	List<EventTemplate> getEventTemplates();

	void setEventTemplates( List<EventTemplate> eventTemplates );

}
