package com.mitebex.apex.web.services;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.notifications.InboxDTO;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.group.GroupAlert;
import com.mitebex.apex.model.notifications.team.TeamAlert;
import com.mitebex.apex.web.reports.alerts.AlertPage;
import com.quabelor.reb.client.alerts.AlertsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;

import java.util.Map;

/**
 * This service deals with alert reporting.
 *
 */
public interface AlertReportingService {

    public long getPersonActiveAlertCount(Person person);

    public AlertPage getPersonActiveAlertReport(Person person, int startIndexInclusive, int endIndexInclusive);

    public boolean isDelinked(long id);

    public RecipientAlert getRecipientNotification(long id);

    public GroupAlert getGroupNotification(long id);

    public TeamAlert getTeamNotification(long id);

    public TeamAlert getDynamicTeamNotification(long id);

    public Recipient getRecipient(long id);

    /*
     * Determines to include or exclude the delinked notifications
     */
    public AlertPage getPersonActiveAlertReport(Person person, int startIndexInclusive, int endIndexInclusive, boolean includeDelinked);

    /*
     * Reports active alerts recieved by the owner
     *
     * @param person The owner whose active alerts should be returned
     * @param startIndexInclusive The index of the first alert that should be returned, assumed to be >= 0.
     * @param endIndexInclusive The index of the last alert that should be returned, assumed to be >= 0.
     */
    public AlertPage getPersonActiveAlertReport(Person person, int startIndexInclusive, int endIndexInclusive, String sortField);

    /*
     * Reports all alerts received by the owner
     *
     * @param person The owner whose all alerts should be returned
     * @param startIndexInclusive The index of the first alert that should be returned, assumed to be >= 0.
     * @param endIndexInclusive The index of the last alert that should be returned, assumed to be >= 0.
     */
    public AlertPage getPersonAllAlertsReport(Person person, int startIndexInclusive, int endIndexInclusive, String sortField);

    /**
     * Note that the flag here excludes delinked alerts, the opposite sense of includeDelinked on
     * the report method.
     */
    public long getPersonActiveAlertCount(Person person, boolean excludeDelinked);
    
    /**
     * Same count, taking the person's id instead of the Person.
     */
    public long getPersonActiveAlertCount(long personId, boolean excludeDelinked);
    
    /**
     * Unlike the reports above, paging here is by start position and page size rather than
     * inclusive bounds.
     */
    public BufferedResults<InboxDTO> getInbox(Person person, int pageStart, int pageSize, AlertsFilter filter);
    
    /**
     * Counts the alerts matching the same filter used by getInbox.
     */
    public int countAlerts(Person person, AlertsFilter filter);
        
    public long getEventIdByAlertId(long alertId);
    
    /**
     * Subject and message bodies are resolved for the given person as recipient.
     */
    public String getSubject(RecipientAlert recipientAlert, Person person);
    
    public String getPlainTextMessage(RecipientAlert recipientAlert, Person person);
    
    public String getHtmlMessage(RecipientAlert recipientAlert, Person person);
    
    public String getLegacyNotificationContent(long recipientAlertId);
    
    public Map<String, String> getRedirectUrls(RecipientAlert recipientAlert, Person person);
    
    /**
     * Keyed per event, stating whether comments are allowed.
     */
    public Map<String, Boolean> getAllowComments(long eventId);

}
