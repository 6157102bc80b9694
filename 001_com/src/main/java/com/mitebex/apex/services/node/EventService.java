/*
 * Declares the event contract: persisting and reloading events, and lookups by numeric id, UUID,
 * incident, node, bridge number or search criteria. It also covers deletion and suspension in
 * single and bulk forms, recipient delivery steps, subscriptions, notifications and continuation
 * tracking. Org-scoped variants sit beside unscoped ones for many lookups and deletes, taking an
 * extra orgId. Event creation goes through overloaded addEvent methods that differ in how tokens,
 * metadata and property values are carried.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventEmailMessage;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.search.SearchCriteria;
import com.quabelor.reb.client.event.EventAdminAction;
import com.quabelor.reb.client.properties.event.EventPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.ScrollableResults;

public interface EventService
{
    /**
     * Origin labels exposed as constants; interface fields are implicitly public static final, so
     * every implementor and importer shares these three values.
     */
    final static String ORIGIN_WEB_USER = "WEB_USER";
    final static String ORIGIN_MGT_SYS = "MGT_SYS";
    final static String ORIGIN_REB_SYS = "REB_SYS";

    public void saveOrUpdateEvent( Event event );

    public Event attachEvent( Event event );
    
    public void persistEvent( Event event );
    
    public void refresh( Event event );

    public void persistEventTermination( @NotNull Event event, @NotNull EventStatus status );

    public Event getEvent( long eventId );

    /**
     * UUID lookups always take an org id, while getEvent(long) and getUnproxyEvent look up by
     * numeric id alone.
     */
    public Event getEventByUuid( UUID uuid, long orgId );

    public Event getEventByUuid( UUID uuid, Map<String, CommodityField> commodityFields, long orgId );

    public Event getUnproxyEvent(long eventId);

    public Event getEventInOrg( long eventId, long orgId );

    public Event getEvent( long eventId, Map<String, CommodityField> commodityFields );

    public Event createEvent();

    /**
     * Delete requests come in five forms: a loaded Event, an id with or without an org id, and
     * bulk forms taking ids as a List of strings or a Set of longs; each carries a reason and the
     * acting user id.
     */
    public void sendDeleteEvent( Event event, String reason, String userId );

    public void sendDeleteEvent( long eventId, String reason, String userId, long orgId );

    public void sendDeleteEvent( long eventId, String reason, String userId );

    public void sendDeleteEvents( List<String> eventIds, String reason, String userId );

    public void sendDeleteEvents( Set<Long> eventIds, String reason, String userId );

    public void sendDeleteIncident( String incidentId );

    public void sendDeleteIncident( String incidentId, long orgId );

    public List<Event> getEventsByIncidentId( String incidentId );

    public List<Event> getEventsByIncidentIdInOrg( String incidentId, long orgId );

    public List<Event> getEventsByNode( Node node );

    public List<String> getIncidentsByNode( Node node );
    
    public List<String> getInactiveContinuationsByNode(long nodeId, int batch);

    public List<Event> getAllEvents();

    /**
     * findEvents returns every match as one list; getPageOfEvents takes the same criteria and
     * person but returns one EventsPage chosen by pageIndex and pageSize.
     */
    public List<Event> findEvents( SearchCriteria criteria, Person person );
    
    public EventDAO.EventsPage getPageOfEvents( SearchCriteria criteria, Person person, int pageIndex, int pageSize);
    
    public List<String> getEventStakeHolders( Event event );

    /**
     * These delivery steps all work by event id and carry the caller's NodeComponentContext.
     */
    public void delinkRecipients( long eventId, List<String> recipientIds, NodeComponentContext nodeContext );

    public void deliverRecipients( long eventId, List<String> recipientIds, NodeComponentContext nodeContext );

    public void deliveredAll( long eventId, NodeComponentContext nodeContext );

    public void terminateEvent( long eventId, NodeComponentContext nodeContext );

    public void suspendEvents(Set<Long> eventIds, String userId);

    public void suspendEvent(long eventId, String userId);

    public void resumeEvents(Set<Long> eventIds, String userId);

    public void resumeEvent(long eventId, String userId);
    
    public void populateSubscriptionForEvent( Event event );

    public SourceNotification createNotificationForEvent( long eventId );

    /**
     * This overload adds a priority, a list of recipient ids and a set of device tokens; the other
     * takes only the event id.
     */
    public SourceNotification createNotificationForEvent(long eventId, NotificationPriority priority, 
    		List<String> recipientIds, Set<String> deviceTokens);
    
    public List<String> getSubscriptionIdsForEvent( Event event );

    public List<Subscription> getSubscriptionsForEvent( Event event );

    /**
     * Returns an open Hibernate ScrollableResults cursor instead of a list; the caller owns it and
     * should close it to release the database resources behind it.
     */
    public ScrollableResults getBatchedSubscriptionsForEvent( Event event, int batchSize );

    public Subscription getSubscriptionForEvent( long eventId, long subscriptionId );
    
    public boolean deliveredIncident( String incidentId );

    public boolean delinkIncident( String incidentId );

    public long generateUniqueId();

    /**
     * Updates totals used by recipient delivery policies
     *
     * @param eventId Event Identifier
     * @return Delivery event responses
     */
    public int populateRecipientResponseStatistics( long eventId );
    
    public List<Event> getEventsByIncident(String incidentUUID);

    /**
     * Returns two values in one commons-lang3 Pair: a Boolean on the left and the EventDomain on
     * the right.
     */
    public Pair<Boolean, EventDomain> findEventDomain( AbstractEvent event );

    public List<EventDomain> getEventDomainsWithMessaging( Organization org );

    public EventDomain getEventDomain( long id );

    public List<Recipient> getRealRecipients( Organization organization, List<String> recipientIds );

    public List<Recipient> getRecipients( Organization organization, List<String> recipientIds );

    /**
     * Five addEvent overloads. This one takes only basic text, a List of PropertyValue and
     * Hashtable tokens and metadata. The next adds type, user, protocol, source, owner, priority,
     * read receipt and group. The later three add bridgeNumber and conferenceSid, and two of those
     * carry tokens and metadata as EventCommodity and EventMetadata, one with a Set of
     * EventPropertyValue.
     */
    public Event addEvent( long orgId, String name, String subject, String message,
            List<PropertyValue> propertyValues, Hashtable<String, String> tokens, Hashtable<String, String> metadata );

    public void addEventTemplate( EventTemplate template );

    public Event addEvent(long orgId, String name, String subject, String message, SystemMessageType sysEventType,
            String userId, String protocol, Long source, Long owner, Long priority, List<PropertyValue> propertyValues,
            Hashtable<String, String> tokens, Hashtable<String, String> metadata,
            boolean useReadReceipt, Long groupId);

    Event addEvent(long orgId, String name, String subject, String message, SystemMessageType sysEventType, String userId,
                   String protocol, Long source, Long owner, Long priority, List<PropertyValue> propertyValues,
                   Hashtable<String, String> tokens, Hashtable<String, String> metadata,
                   boolean useReadReceipt, Long groupId, String bridgeNumber, String conferenceSid);

    public Event addEvent(long orgId, String name, String subject, String message, SystemMessageType sysEventType,
    		String userId, String protocol, Long source, Long owner, Long priority, List<PropertyValue> propertyValues,
    		EventCommodity commodity, EventMetadata eventMetadata, boolean useReadReceipt, Long groupId,
    		String bridgeNumber, String conferenceSid);

    public Event addEvent(long orgId, String name, String subject, String message, SystemMessageType sysEventType,
        String userId, String protocol, Long source, Long owner, Long priority,
        Set<EventPropertyValue> propertyValues,
        EventCommodity commodity, EventMetadata eventMetadata, boolean useReadReceipt, Long groupId,
        String bridgeNumber, String conferenceSid);

    /**
     * Active continuations are added and removed by continuation id paired with an event id; the
     * remove-all form needs only the event id.
     */
    public void addActiveContinuation( String continuationId, long eventId );

    public void removeActiveContinuation( String continuationId, long eventId);

    public void removeAllActiveContinuations( long eventId );

    /**
     * Tokens and metadata travel as Hashtable here and in addEvent; Hashtable rejects null keys
     * and values with NullPointerException, so every entry must be non-null.
     */
    public Hashtable<String, String> extractTokens( Event event );

    public EventStatus getEventStatus( long eventId );

    public List<Event> getEventWithActiveConferencesByMessagePanelId( long deviceId );

    void handleEventConclusion( Event event, NotificationEventContext notificationEventContext );

    Event persistNow( Event rebEvent );

    public void updateEvents( long orgId, String auditUserId, String auditComment, EventAdminAction action, Set<Long> eventIds );

    public List<Event> getNonTerminatedEventsByIncident( String incidentId );
    
    public List<Event> getNonTerminatedEventsByIncidentInOrg( String incidentId, long orgId );

    public long getEventIdByPersonNotificationId( long id );

    /**
     * Boxed Long and Boolean returns here and in isFillCountMet admit null, which would throw
     * NullPointerException if auto-unboxed into a primitive.
     */
    public Long getEventOwner(long eventId);

    public Hashtable<String, String> extractMetadata( Event event );

    public Boolean isFillCountMet(Event event);

    public void saveOrUpdateEventEmailMessage( EventEmailMessage eventMail );

    public List<Event> findEventsByBridgeNumber(String bridgeNumber);

	public List<String> getEventPropertyValuesByPropertyName(Long eventId, String propertyName);

	public Event suppressNotification(UUID eventUuid, long orgId);

	public List<Long> getNotificationSuppressedEventIds(List<Long> contactEventIds);
}
