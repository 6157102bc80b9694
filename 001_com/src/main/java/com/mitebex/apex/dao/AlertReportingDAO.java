/*
 * Read-only contract for a person's alerts and notifications. It covers counts and paged reports
 * of active or all alerts, scoped to the person, their groups or all organizations, or narrowed by
 * a filter string or an AlertsFilter. It also looks up per-notification details, audit events,
 * legacy content, redirect URLs, comment flags, properties and templates.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.notifications.InboxDTO;
import com.mitebex.apex.model.notifications.PropertyDTO;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.web.reports.alerts.AlertPage;
import com.quabelor.reb.client.alerts.AlertsFilter;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AlertReportingDAO
{
    public long getPersonActiveAlertCount(Person user);

    public AlertPage getPersonActiveAlertReport(Person user, int pageSize, int pageIndex);

    public AlertPage getGroupActiveRelatedAlertReport(Person user, int pageSize, int pageIndex);

    public boolean isPersonDelinked(long alertId);

    public List<NotificationAuditEvent> getAuditEvents(long alertId);

    public RecipientAlert getRecipientNotification(long recipientNotificationId);

    public boolean canExtractFromAuditEvent(long trigger);

    /**
     * These overloads differ only in scope: across all organizations, or narrowed by a filter
     * string.
     */
    public AlertPage getPersonActiveAlertReport(Person user, int pageSize, int pageIndex, boolean allOrganizations);

    public AlertPage getPersonActiveAlertReport(Person user, int pageSize, int pageIndex, String filter);

    public AlertPage getPersonAllAlertsReport(Person user, int pageSize, int pageIndex, String filter);

    public long getPersonActiveAlertCount(Person user, boolean allOrganizations);

    public long getPersonActiveAlertCount(long userId, boolean allOrganizations);

    /**
     * Takes the same filter as countAlerts, so a page of ids can be shown alongside the total.
     */
    public List<Long> getAlertIds(Person user, int pageSize, int pageIndex, AlertsFilter filter);

    public int countAlerts(Person user, AlertsFilter filter);

    public long getEventIdByAlertId(long recipientNotificationId);

    public String getLegacyNotificationContent(long recipientNotificationId);
    
    /**
     * Ids such as those from getAlertIds are expanded here into inbox rows.
     */
    public List<InboxDTO> fetchAlertDetails(List<Long> alertsIdsList);
    
    public Map<String, String> findRedirectUrls(long eventId);

    /**
     * Returns the allow-comments flags of the given event.
     *
     * @param eventId event id
     */
    Map<String, Boolean> findAllowComments(long eventId);

    public void loadEmailTemplates(List<InboxDTO> inboxes, OrgLanguage orgLanguage);
    
    /**
     * Takes a set, so duplicate ids collapse, and returns property lists grouped under Long keys.
     */
    public Map<Long, List<PropertyDTO>> fetchProperties(Set<Long> notificationsList);
    
    public Map<Long, List<PropertyDTO>> fetchExtProperties(Set<Long> notificationsList);

}
