package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.GenericDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.EventTemplate;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.helper.sorting.SortableField;

import java.util.List;
import java.util.UUID;

/**
 * DAO contract for event templates, which also back scheduled messages.
 */
public interface EventTemplateDAO extends GenericDAO
{
	/**
	 * saves the given event template
	 * @param eventTemplate the event template to save
	 */
	public void saveEventTemplate(EventTemplate eventTemplate);

	/**
	 * Deletes an event template only.
	 * 
	 * @param eventTemp the event template to delete; ignored when null.
	 */
	public void deleteEventTemplate(EventTemplate eventTemp);

	/**
	 * Deletes the event template for the given presentation.
	 * 
	 * @param presentationId the presentation template
	 * 
	 * @return the number of event templates deleted
	 */
	public int deleteEventTemplateByPresentationId(long presentationId);

	/**
	 * Returns all of the event templates from the data source.
	 * 
	 * @return All of the event templates from the data source.
	 */
	public List<EventTemplate> getEventTemplates();

	/**
	 * Returns an event template from the data source.
	 * 
	 * @param eventTemplateId the event template id.
	 * 
	 * @return an event template from the data source.
	 */
	public EventTemplate getEventTemplateById(long eventTemplateId);

	/**
	 * Returns an eventTemplate by scheduled job uuid.
	 * 
	 * @param scheduledJobUuid the scheduled job uuid
	 * 
	 * @return an event template linked to a scheduled message.
	 */
	public EventTemplate getEventTemplateByScheduledJobUuid(UUID scheduledJobUuid);

	/**
	 * Loads and refreshes an event template by the given id.
	 * 
	 * @param eventTemplateId the event template id.
	 * 
	 * @return the event template or null if not found.
	 */
	public EventTemplate getRefreshedEventTemplateById(long eventTemplateId);
	
	/**
	 * Gets a page of event templates based on the order by field and sort order and page parameters provided.
	 * 
	 * @param startIndex The start index (index of first result returned).
	 * @param bufferSize The buffer size (maximum size of result list).
	 * @param sortingField The field to order by
	 * @param ascending True if ascending, false if descending.
	 * @param person The currently logged in user. We filter results to those the user has permission to view.
	 * @return The buffered results of the event templates.
	 */
	BufferedResults<EventTemplate> findEventTemplates(int startIndex, int bufferSize, SortableField sortingField,
			boolean ascending, Person person);
	
	/**
	 * Get the count of all event templates the given user may view.
	 * 
	 * @param person The currently logged in user. We filter results to those the user has permission to view.
	 * @return The total count of results.
	 */
	long findEventTemplatesCount(Person person);
 
	/**
	 * Returns the names of templates using the given message panel, ordered case-insensitively by
	 * name.
	 */
	public List<String> getScheduledMessageNamesByMessagePanelId(long messagePanelId);

	/**
	 * Gets the names of any active scheduled messages in the org that use the property.
	 * 
	 * @param name The name of the property.
	 * @param org_id The org_id.
	 * @return A list of scheduled message names.
	 */
	public List<String> getScheduledMessageNamesByPropertyName(String name, long org_id);
	
	/**
	 * Get all the property list values for the given property name.
	 * 
	 * @param eventTemplateId The event template id.
	 * @param propertyName The property to return the values for.
	 * @return The property values or an empty list.
	 */
	public List<String> getEventTemplatePropertyValueByPropertyName(Long eventTemplateId, String propertyName);

	/**
	 * Return all event templates that the recipient owns
	 */
	public List<EventTemplate> getEventTemplatesByOwner(Person owner);
	
	/**
	 * Persists the event template to the database.
	 * 
	 * @param eventTemplate the event template to persist
	 * @throws AlarmPointCouldNotSaveOrUpdateException when the event template is null
	 */
	void saveOrUpdate(EventTemplate eventTemplate);

	/**
	 * This method checks if the event name is already taken.
	 * @param input Event name
	 * @param eventTemplateId id of the event template to exclude from the check
	 * @param ownerId id of the owner whose event templates are checked
	 * @return true/false
	 */
	boolean checkIfTemplateNameExists(String input, Long eventTemplateId, Long ownerId);
}
