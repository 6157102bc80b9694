package com.mitebex.apex.services;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.messaging.EnhancedMessage;
import com.mitebex.apex.model.reports.EventSummaryPage;
import com.mitebex.apex.model.reports.ScenarioStatusSummaryPage;

import java.util.TimeZone;

/**
 * This interface defines operation which generate reports for an Organization
 *
 */
public interface ReportService {
    /**
     * Generate report footprint for scenario instance within a Group
     *
     * @param context          An acting TimeZone to format timestamps
     * @param scenarioId       An identifier of Scenario Run instance
     * @return                 A ready-to-render instance
     *                         of ScenarioStatusSummaryPage
     */
    public ScenarioStatusSummaryPage getScenarioStatusSummary(TimeZone context,
                                                              long scenarioId);

    /**
     * Generate report footprint for scenario instance within a Group
     *
     * @param context          An acting TimeZone to format timestamps
     * @param scenarioId       An identifier of Scenario Run instance
     * @param groupReports     A flag to get only report for a single scenario,
     *                         or collect all reports for group
     * @return                 A ready-to-render instance
     *                         of ScenarioStatusSummaryPage
     */
    public ScenarioStatusSummaryPage getScenarioStatusSummary(TimeZone context, 
                                                              long scenarioId,
                                                              boolean groupReports);

    /**
     * The simpliest implementation of a service to generate an event report
     *
     * @param context   An acting TimeZone to format timestamps
     * @param eventId   An identifier of an event
     * @param message   A delivery status message itself
     * @return          A event summary report instance to be rendered
     */
    public EventSummaryPage getEventSummary(TimeZone context, long eventId, EnhancedMessage message);

    /**
     * Like the three-argument getEventSummary, with the added flag limiting the query to a single
     * group.
     */
    public EventSummaryPage getEventSummary(TimeZone timeZone, long id, 
                                            EnhancedMessage message, boolean isSingleGroupQuery);
    
    /**
     * Generate a detail report for an event
     *
     * @param event     An acting event
     * @param timeZone  An acting TimeZone to format timestamps
     * @return          A event summary report instance to be rendered
     */
    public EventSummaryPage getEventDetails(Event event, TimeZone timeZone);
    
}
