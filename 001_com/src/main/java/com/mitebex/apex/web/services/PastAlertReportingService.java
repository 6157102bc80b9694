/*
 * Declares the read operations for past alerts: date-ranged, paged reports for a person or for
 * groups they supervise, single and child notifications, their audit events, and event lookup by
 * id.
 */
package com.mitebex.apex.web.services;

import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.model.notifications.group.GroupAlert;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.web.reports.alerts.AlertPage;

import java.util.List;

public interface PastAlertReportingService {
    /**
     * Paged report for one person, narrowed by date range, group, pagination settings and device
     * name.
     */
    public AlertPage getPersonPastAlertReport(Person person, DateRange dateRange, Group group,
            PaginationSettings paginationSettings, String deviceName);

    /**
     * Same report, but over the given supervised groups.
     */
    public AlertPage getPersonSupervisedGroupPastAlertReport(Person person, List<Group> supervised, DateRange dateRange,
            Group group, PaginationSettings paginationSettings, String deviceName);

    /**
     * This is used for extracting a Person or Recipient Alert.
     */
    public Alert getNotification(long notificationId);

    public GroupAlert getGroupNotification(long notificationId);

    public List<Alert> getChildren(long notificationId);

    public List<Alert> getChildrenWithSubscriptions(long notificationId, long groupId, long teamId);

    public List<NotificationAuditEvent> getChildAuditEvents(long notificationId);

    public List<NotificationAuditEvent> getAllAuditEvents(long notificationId);

    public NotificationAuditEvent findGroupCreatedAuditEvent(long alertId);

    public NotificationAuditEvent findPersonCreatedAuditEvent(long alertId);

    public Event getEvent(long eventId);
}
