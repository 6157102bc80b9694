package com.mitebex.apex.dao;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriterion;
import com.quabelor.reb.client.event.B2BEventAttribute;
import com.quabelor.reb.client.event.B2BEventsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.hibernate.ScrollableResults;

/**
 * Data access for events, subscriptions, suppression and node ownership of events. Many lookups
 * come in two forms, one unrestricted and one ending in InOrg that also requires a client company
 * or organization id.
 */
public interface EventDAO
{
	Event getEvent(long id);

	/**
	 * The lookup is limited to the given client company.
	 */
	Event getEventByUuid(UUID uuid, long clientCompanyId);
	
	Event getEventFromEntityByUuid(String entityName, UUID uuid);
	
	Event getEventInOrg(long id, long clientCompanyId);

	Event getEventFromEntity(String entityName, long entityId);
	
	Event getEventFromEntityInOrg(String entityName, long entityId, long clientCompanyId);

	List<Event> getEventsByIncidentId(String incidentId, String orderBy);

	void deleteEvent(Event event);

	void saveOrUpdateEvent(Event event);

	Event attachEvent(Event detachedEvent);

	void persistEvent(Event detachedEvent);

	/**
	 * Pushes pending changes for the event to the database immediately instead of waiting for the
	 * transaction to end.
	 */
	void flushEvent(Event detachedEvent);

	/**
	 * The returned int is a count produced by the population step.
	 */
	int populateRecipientResponseStatistics(long eventId);

	List<Event> getEventsByIncidentId(String incidentId);
	
	List<Event> getEventsByIncidentIdInOrg(String incidentId, long clientCompanyId);
	
	List<Event> getAllEvents();
	
	EventsPage filterEvents( Organization org, SearchCriteria crit, int pageNumber, int numRowsPerPage );
	
	EventsPage getPageOfEventsByRecipientAndCriteria(long recipientId, List<SearchCriterion> searchCriteria, String orderBy, boolean syncDesc, int pageNumber, int numRowsPerPage, List<Object> columnNames, long clientCompanyId, Map<String, String> userDateFormatAndTimeZone);
	
	/**
	 * Tries to repossess all events with an owner and a status less than Message_Launching.
	 */
	void reposessEvents(Node owner, Node claimingNode);
	
	List<Event> getEventsByNode(Node node);

	List<String> getIncidentsByNode(Node node);

	/**
	 * The limit parameter caps how many continuations are returned.
	 */
	List<String> getInactiveContinuationsByNode(long ownerId, int limit);
	
	List<EventDomain> getMessagingEventDomainsByOrg(Organization org);
	
	EventDomain getEventDomain(long eventDomainId);
	
	List<Event> filterEvents(Organization org, SearchCriteria crit);
	
	BufferedResults<Event> findEvents(long orgId, Person viewer, B2BEventsFilter criteria);
	
	BufferedResults<Event> findEvents(long orgId, Person viewer, B2BEventsFilter criteria, int firstResult, int maxResults, B2BEventAttribute sortAttribute, boolean sortDesc);
	
    int countEvents(long orgId, Person viewer, B2BEventsFilter criteria);
    
    BufferedResults<Event> findEventSummariesForExport(long orgId, String ruleName, int firstResult, int maxResults, String sortOrder, boolean sortDesc, final B2BEventsFilter filter);

    /**
     * Moves events from the fromId owner to the toId owner.
     */
    void adoptOrphanedEvents(long fromId, long toId);
    
    List<Subscription> getRelatedSubscriptions(Event event);

	/**
	 * Returns a Hibernate ScrollableResults, which holds an open cursor; the caller must close it.
	 */
	ScrollableResults getBatchedSubscriptions(Event e, int i);
	
	SubscriptionsPage getPageOfRelatedSubscriptions(SubscriptionDomain sd,
			HashMap<String, List<String>> filterMap,
			PaginationSettings pagination);
	
	SubscriptionsPage getPageOfRelatedSubscriptions(SubscriptionDomain sd,
			HashMap<String, List<String>> filterMap,
			PaginationSettings pagination, List<Recipient> rawParentRecipients, List<Person> rawChildRecipients, boolean descending);

	/**
	 * Active continuations are recorded per user and node. removeAllActiveContinuations clears
	 * every entry for one node, for example when that node stops.
	 */
	void addActiveContinuation(String user,long nodeId);
	void removeActiveContinuation(String user,long nodeId);
	void removeAllActiveContinuations(long nodeId);

    long getEventIdByPersonNotificationId(long personNotificationId);

    void evictEvent(long eventId);
	
	Long getEventOwner(long eventId);
	
	EventStatus getEventStatus(long eventId);
	
	List<Event> getEventWithActiveConferencesByMessagePanelId(long messagePanelId);
	
	/**
	 * Get Incidents that have expired, less than the expiration time supplied
	 * @param expirationTime Time at which the incidents expire.
	 * @param noExpiredRecipient if true, only get the Events that have no expired notifications. If false get all.
	 */
	List<Event> getExpiredEvents(Timestamp expirationTime, boolean noExpiredRecipient);

	/**
	 * The attachment directories of the expired events getExpiredEvents finds.
	 */
	List<String> getAttachmentDirectories(Timestamp expirationTime, boolean includesActive);
	
    /**
     * Get Events that have not been terminated by incident id*/
	List<Event> getNonTerminatedEventsByIncidentId(String incidentId);
	List<Event> getNonTerminatedEventsByIncidentIdInOrg(String incidentId, long orgId);
	
	Map<String, String> getArchiveOnlyEntityNames();
	
	Map<String, String> getRuntimeOnlyEntityNames();
	
	List<Event> findEventsByBridgeNumber(String bridgeNumber);

    /**
     * Returns the values stored for a specific event property.
     * @return The list of property values
     */
	List<String> getEventPropertyValuesByPropertyName(Long orgId, String id);

	/**
	 * Returns true if the event is viewable by the user
     * @param orgId - The organization id.
     * @param user - The user.
     * @param eventUuid - The uuid of the event to search for.
     * @param checkForSuppressedEvent - Whether to check if the event has been suppressed.
     * @return A flag indicating if the event is viewable by the user
	 */
	boolean isEventViewable(long orgId, @Nonnull Person user, @Nonnull UUID eventUuid, boolean checkForSuppressedEvent);

	/**
	 * Handles suppressing the notification of a specific event
     * @param event - The event that has either been collapsed into another event or converted into an action.
	 */
	void suppressNotification(Event event);

    /**
     * Return the list of events uuid that has notifications suppressed.
     * @param orgId - The organization id
     * @param eventUuids - List of events uuid
     * @return List of events id with notifications suppressed.
     */
    List<String> hasSuppressedEvents(long orgId, @Nonnull Set<UUID> eventUuids);

    Map<String, Integer> getSuppressedEventsCountByRootEventUUID( long orgId, @Nonnull Set<UUID> eventUuids);

	/**
	 * Return the list of suppressed event id with notifications
	 * @param eventIds
	 * @return list of id
	 */
	List<Long> getNotificationSuppressedEventIds(List<Long> eventIds);

    /**
     * Returns the number of events that were terminated.
     */
    int terminateExpiredEvents();

    /**
     * The interface describes functionality to do with an event page.
     */
    public interface EventsPage
    {
        /**
         * Return the event list for this page.
         */
        public List<Event> getEvents();
        
        
        /**
         * Set the event list for this page.
         */
        public void setEvents( List<Event> events );
        
        
        /**
         * Return the number of available pages in total.  
         */
        public int getNumberOfPages();
        
        
        /**
         * Set the number of available pages.  
         */
        public void setNumberOfPages( int numberOfPages );
    }

}
