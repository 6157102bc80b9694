package com.mitebex.apex.dao;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Data access object for notification events: lookup, pending selection per node, deletion by
 * event, recipient or expiry, and escalation.
 */
public interface NotificationEventDAO {
    
    /**
     * Retrieve a {@link NotificationEvent} 
     * @param notificationEventId The ID of the event to retrieve
     * @return The Event or null if not found
     */
    public NotificationEvent getNotificationEvent(long notificationEventId);
    
    /**
     * Save or update a {@link NotificationEvent}
     * @param notificationEvent The Event to save or update
     */
    public void saveOrUpdateNotificationEvent(NotificationEvent notificationEvent);
    
    /**
     * Delete a {@link NotificationEvent}
     * @param notificationEvent The Event to delete
     */
    public void deleteNotificationEvent(NotificationEvent notificationEvent);

    /**
     * Delete the {@link NotificationEvent}s of an event
     * @param eventId The event id of the notification events to delete
     */
    public void deleteNotificationEvent(long eventId);
    
    /**
     * Delete all the Events for an organization
     * @param organizationId The organization of the Events to delete
     */
    public void deleteAllNotificationEvents(long organizationId);
    
    /**
     * Get pending {@link NotificationEvent}s for the local host.
     * @param node The node to get pending {@link NotificationEvent}s for.
     * @param desiredEntries The number of results to return.
     * @return A list of {@link NotificationEvent}s that need to be sent
     */
    public List<NotificationEvent> getPendingNotificationEvents(Node node, int desiredEntries);

    /**
     * Delete all expired {@link NotificationEvent}s.
     * @param endTime The end time of the expired Events to delete
     * @return The number of expired Events deleted
     */
    public int deleteExpiredNotificationEvents(Date endTime);

    /**
     * Delete all available {@link NotificationEvent}s for the given event ID without throwing {@link ScriptInterruptException}s.
     * @param eventId The event ID to delete all available notification events for
     */
    public void deleteAllNotificationEventsForEvent(long eventId);

    /**
     * Delete all available {@link NotificationEvent}s for the given event ID.
     * @param eventId The event ID to delete all available notification events for
     * @param stopScripts If <code>true</code>, then {@link ScriptInterruptException}s will be thrown if there were any scripts that failed to cancel
     */
    public void deleteAllNotificationEventsForEvent(long eventId, boolean stopScripts);
    
    /**
     * Delete all {@link NotificationEvent}s for a {@link Recipient}.
     * @param recipient The recipient of the {@link NotificationEvent}s to delete.
     */
    public void deleteAllNotificationEventsForRecipient(Recipient recipient);

    /**
     * Gets the ids of all notification events for an event.
     * @param eventId The eventId to get notification events for
     * @return The list of NotificationEvent ids
     */
    List<Long> getAllNotificationEvents( long eventId );

    /**
     * Processes the event at once for the given event id
     * @param notificationEventId The id of the notification event
     * @param currentTeamId The current team id context that the user was on during this call
     * @return The team escalation result
     */
    TeamEscalationResult processEscalatedEventNow( long notificationEventId, long currentTeamId );

    /**
     * Removes the escalation events still waiting for the given notification
     * @param notificationId The id of the notification the escalation events target
     * @return true if an escalation event was removed
     */
    boolean removeEscalatedEvent( long notificationId );

    /**
     * get notification event by UUID
     * @param notificationEventUuid The UUID of a NotificationEvent
     * @return The corresponding NotificationEvent.
     */
    NotificationEvent getNotificationEventByUuid(UUID notificationEventUuid);


    /**
     * Gets all of the escalated notification events for a team id
     *
     * @param escalateToTeamId The team id the events were escalated to
     * @return The list of escalated notification events
     */
    List<NotificationEvent> getEscalatedNotificationEvents(long escalateToTeamId);
}
