package com.mitebex.apex.dao;

import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.model.notifications.group.GroupAlert;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.web.reports.alerts.AlertPage;

import java.util.List;

/**
 * Used to execute historical reports on alerts in order to get the results for an organization.
 */
public interface PastAlertReportingDAO {
    
    /**
     * Used to return a list of results for a person on alerts in the time frame provided in the range
     * @param person The person to get alerts for
     * @param range The date range period from the group
     * @param group The grouping (month or day)
     * @param page The page to set
     * @param maxResults The max results
     * @param descending Whether to reverse the audit events (results are returned in descending by default)
     * @return A list of all the available alerts
     */
    AlertPage getPastPersonAuditEvents( Person person, DateRange range, Group group, int page, int maxResults, boolean descending );
    
    /**
     * Used to return a list of results for the company on alerts in the time frame provided in the range
     * @param person The person to get alerts for
     * @param range The date range period from the group
     * @param group The grouping (month or day)
     * @param page The page to set
     * @param maxResults The max results
     * @param descending Whether to reverse the audit events (results are returned in descending by default)
     * @return A list of all the available alerts
     */
    AlertPage getPastGroupAuditEvents( Person person, DateRange range, Group group, int page, int maxResults, boolean descending );
    
    /**
     * Gets the alert instance by id
     * @param alertId The alert id
     * @return The Alert object or null if not found
     */
    Alert getNotification( long alertId );

    /**
     * Gets the group alert detailed instance by id
     * @param alertId The alert id
     * @return The Alert object or null if not found
     */
    GroupAlert getGroupNotification( long alertId );
    
    /**
     * Gets all audit events for the provided alert
     * @param alertId The alert id
     * @return The audit events
     */
    List<NotificationAuditEvent> getAllAuditEvents( long alertId );

    /**
     * Gets all child audit events for a root alert, including the root
     * @param alertId The alert id
     * @return The audit events
     */
    List<NotificationAuditEvent> getChildAuditEvents( long alertId );

    /**
     * Get the creation event for the provided alert id
     * @param id The alert id
     * @return The creation event
     */
    NotificationAuditEvent getCreationEvent( long id );

    /**
     * Gets the first child audit creation events for the provided alert id. Child audit creation
     * events are an event that is also a root audit creation event.
     * @param alertId The alert id
     * @return A list of the audit events threads, where each item is the root of each thread.
     */
    List<NotificationAuditEvent> getRootChildrenCreationEvents( long alertId );

    /**
     * Gets the {@link Event event} for the alert id provided
     * @param alertId The alert id to get the event for
     * @return The event or null if not found
     */
    Event getEvent( long alertId );

    /**
     * Gets the list of all notifications for a given subscription and event
     * @param subscriptionId The subscription id
     * @param eventId The event id
     * @return The list of notifications
     */
    List<Long> getSubscriptionNotificationIds(long subscriptionId, long eventId);
}
