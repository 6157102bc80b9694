/*
 * Answers the status update queries by combining injected collaborators. Delivery and response
 * statistics come from the tracking report service, engine and form names from the presentation
 * DAO, and recipient names from the activity updates service. All three must be set through the
 * setters before any query runs, because each method uses its collaborator directly. getEventData
 * gathers recipient and site names from the event's commodity and hands them to
 * ApplicationStatusUpdateEventData for formatting.
 */
package com.quabelor.reb.services.deploy.statusupdate;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.quabelor.reb.client.reporting.EventResponseStatsDTO;
import com.quabelor.reb.client.reporting.EventUserDeliveryStatsDTO;
import com.quabelor.reb.helper.ListUtil;
import com.quabelor.reb.services.PresentationDAO;
import com.quabelor.reb.services.activityupdates.ActivityUpdatesService;
import com.quabelor.reb.services.report.TrackingReportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationStatusUpdateServiceImpl implements ApplicationStatusUpdateService
{
    private TrackingReportService trackingReportService;
    private ActivityUpdatesService activityUpdatesService;

    private PresentationDAO presentationDAO;

    @Override
    public ApplicationStatusUpdateEngineFormData getEngineFormDataByPresentationId(final long presentationId)
    {
        return this.presentationDAO.getEngineFormDataByPresentationId(presentationId);
    }

    @Override
    public ApplicationStatusUpdateSummaryData getSummaryData(final long eventId)
    {
        final EventUserDeliveryStatsDTO deliveryStats = this.trackingReportService.getEventUserDeliveryStatsDTO(eventId);

        // Responses are counted against users who are no longer pending: with 10 unique users of
        // whom 3 are pending, the response statistics receive 7.
        final EventResponseStatsDTO responseStats = this.trackingReportService.getEventResponseStatsDTO(eventId,
            deliveryStats.getTotalUniqueUser() - deliveryStats.getUniqueUserPending());

        final Map<String, Long> responseData = new HashMap<String, Long>();
        final List<String> responses = responseStats.getResponses();
        final List<Long> responseCounts = responseStats.getCounts();

        // Pairs each response with the count at the same index, so the counts list must be at
        // least as long as the responses list; a repeated response keeps its last count.
        for (int i = 0; i < responses.size(); i++)
        {
            responseData.put(responses.get(i), responseCounts.get(i));
        }

        final ApplicationStatusUpdateSummaryData summaryData =
            new ApplicationStatusUpdateSummaryData(deliveryStats.getTotalUniqueUser(),
            deliveryStats.getUniqueUserResponded(), deliveryStats.getUniqueUserDelivered(),
            deliveryStats.getUniqueUserPending(), deliveryStats.getUniqueUserFailed(), responseData);
        return summaryData;
    }

    @Override
    public ApplicationStatusUpdateEventData getEventData(final Event event, final Recipient recipient)
    {
        // Recipient tokens go into a set to drop duplicates, and a missing list becomes an empty
        // set.
        final List<String> recipientsToken = event.getEventCommodity().getStringListValue("recipients");

        final Set<String> recipients = recipientsToken == null ? new HashSet<String>() : new HashSet<String>(recipientsToken);

        final String siteNamesToken = event.getEventCommodity().getStringValue("siteNames");
        // Site names are stored as one comma-separated string and are split here.
        final List<String> siteNames = ListUtil.stringToList(siteNamesToken, ",");

        final List<String> recipientNames = this.activityUpdatesService.retrieveRecipientNames(recipient.getOrganization(),
            recipients);

        if (siteNames != null && !siteNames.isEmpty())
        {
            // Appends to the list returned by the activity updates service, so that list must be
            // modifiable. Each site name gets a "-Site" suffix, so the event data's last-hyphen
            // split records its type as Site.
            recipientNames.addAll(getSiteNamesForActivityUpdates(siteNames));
        }

        return new ApplicationStatusUpdateEventData(event, recipient, recipientNames);
    }

    /**
     * Returns null for a null or empty list; the caller invokes it only with a non-empty list.
     */
    private List<String> getSiteNamesForActivityUpdates(final List<String> siteNames)
    {
        List<String> results = null;
        if (siteNames != null && !siteNames.isEmpty())
        {
            results = new ArrayList<String>();
            for (final String name : siteNames)
            {
                results.add(new StringBuilder().append(name).append("-").append("Site").toString());
            }
        }
        return results;
    }

    /**
     * Must be called before getSummaryData, which uses this service for both statistics calls.
     */
    public void setTrackingReportService(final TrackingReportService trackingReportService)
    {
        this.trackingReportService = trackingReportService;
    }

    public void setPresentationDAO(final PresentationDAO presentationDAO)
    {
        this.presentationDAO = presentationDAO;
    }

    public void setActivityUpdatesService(final ActivityUpdatesService activityUpdatesService)
    {
        this.activityUpdatesService = activityUpdatesService;
    }
}
