package com.mitebex.apex.services.b2c;

import com.mitebex.apex.audit.B2CAudit;
import com.mitebex.apex.model.b2c.B2CEvent;
import com.mitebex.apex.web.reports.B2CAuditReportRow;
import com.quabelor.reb.client.common.SuggestionResult;
import com.quabelor.reb.client.event.B2CEventAttribute;
import com.quabelor.reb.client.event.B2CNotificationAttribute;
import com.quabelor.reb.client.event.EventsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.b2cnotifications.rows.B2CNotificationsReportDTO;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Read and write operations for B2C events, their audit log, and notification reports.
 */
public interface B2CReportingService {

    /**
     * Saves the event.
     *
     * @param event
     *            the event
     * @return the id of the event
     */
    public long saveEvent(B2CEvent event) throws Exception;

    /**
     * Gets the total number of rows in a specific event report
     *
     * @param eventId
     *            id, used to get the even log report
     * @return number of rows
     */
    public int getEventLogReportTotalRows(long eventId);

    /**
     * Gets the B2C Events Log Report Rows
     *
     * @param eventId
     *            The id of the event to get the audit records
     * @return The list of rows for a specific event report
     */
    public List<B2CAuditReportRow> getEventLogReportRow(long eventId, boolean sortOldToNew);

    /**
     * <P>
     * Gets the B2C events logged for the specified company.
     * </P>
     *
     * @param companyId
     *            The id of the company to load the notifications for
     * @param startRow
     *            The 0 based index of the results to start from
     * @param pageSize
     *            The number of results to return
     * @param sortColumn
     *            The column to sort by
     * @param ascending
     *            Whether the sort order is ascending or descending
     * @param filter
     *            The filter to apply to the log events
     * @return A list of the B2C events for the specified company
     */
    public BufferedResults<B2CEvent> getEvents(Long companyId, int startRow, int pageSize,
            B2CEventAttribute sortColumn, boolean ascending, EventsFilter filter) throws Exception;

    /**
     * Returns notifications counts for reporting
     *
     * @param companyId
     *            the company id for which to get the number of notifications
     * @param beginDate
     *            the time in the data base to start the notifications from
     * @param endDate
     *            the time in the data base to end the notifications
     * @param recipientGroupIds
     *            if present, only data for notifications that were sent to any of this group ids will be returned
     * @return The list of notification counts
     */
    public NotificationsCountReportDTO getNotificationReportCounts(Long companyId,
            Date beginDate, Date endDate, Collection<Long> recipientGroupIds) throws Exception;

    /**
     * Returns notifications counts for reporting
     *
     * @param companyId
     *            the company id for which to get the number of notifications
     * @param startTime
     *            the time in the data base to start the notifications from
     * @param recipientGroupIds
     *            if present, only data for notifications that were sent to any of this group ids will be returned
     * @return The list of notification counts
     */
    public NotificationsCountReportDTO getNotificationReportCounts(Long companyId,
            long startTime, Collection<Long> recipientGroupIds) throws Exception;

    /**
     * Returns a list of notification reports for a B2C Campaign
     *
     * @param locale
     *            current locale.
     * @param groupName
     *            The group name to use in the report.
     * @param userUuid
     *            The selected user's UUID
     * @param reportType
     *            The {@link NotificationsReportDTO.ReportType} of the report
     * @param attributes
     *            A map containing the name and value to use to search the report
     * @param startDate
     *            The start date of the notifications to localize the search
     * @param endDate
     *            The end date fo the notifications to localize the search
     * @param sortColumn
     *            The column name to sort the results by
     * @param ascending
     *            Whether the sort should be ascending (true) or descending (false)
     * @param startRow
     *            THe 0 based index of the results to start from
     * @param pageSize
     *            The number of results to return
     * @param recipientGroupIds
     *            if present, only data for notifications that were sent to any of this group ids will be returned
     * @param groupId
     *            if present, the uuid of the object for which to filter results (ie a target id)
     * @return the report data
     */
    public B2CNotificationsReportDTO getNotificationReportDrilldownData(Locale locale,
            String groupName,
            Boolean userUuid,
            NotificationsReportDTO.ReportType reportType,
            Map<B2CNotificationAttribute, Object> attributes,
            Date startDate,
            Date endDate,
            NotificationSortColumn sortColumn,
            boolean ascending,
            int startRow,
            int pageSize,
            Collection<Long> recipientGroupIds,
            String groupId);

    /**
     * Retrieves the {@link B2CEvent} based on the event id.
     *
     * @param eventId
     *            the event id
     * @return the B2C event
     * @throws Exception
     *             if any error occurs
     */
    public B2CEvent getEvent(long eventId) throws Exception;

    /**
     * Retrieves the {@link B2CEvent} based on the UUID.
     *
     * @param uuid
     *            the event UUID
     * @return the B2C event
     * @throws Exception
     *             if any error occurs
     */
    public B2CEvent getEventByUUID(String uuid) throws Exception;

    /**
     * Record the audit for a B2C event.
     *
     * @param b2cAudit
     *            The B2C audit information
     */
    public void audit(B2CAudit b2cAudit);

    /**
     * Gets the current UTC time from the db
     *
     * @return the UTC time
     */
    public Date getUTCDate();

    /**
     * Retrieve the event property names matching the specified fragment. The result will be ordered with the following
     * preference:
     * <ol>
     * <li>Starts With</li>
     * <li>Contains</li>
     * </ol>
     * Optionally the returned list can be limited in size.
     *
     * @param companyId
     *            The id of the company
     * @param eventsFilter
     *            The filters to apply to the query
     * @param fragment
     *            the fragment to start searching with
     * @param limit
     *            the maximum numbers of values to return If -1, return all.
     * @return the list of values
     */
    public SuggestionResult<String> findEventPropertyNames(long companyId, EventsFilter eventsFilter, String fragment, int limit) throws Exception;

    /**
     * Returns a list of notification reports for a B2C Campaign based on a DTO used to export notifications
     *
     * @param locale
     *            The locale used to generate the report
     * @param groupName
     *            The group name to use in the report
     * @param attributes
     *            A map containing the name and value to use to search the report
     * @param startDate
     *            The start date of the notifications to localize the search
     * @param endDate
     *            The end date fo the notifications to localize the search
     * @param maxResults
     *            The maximum number of result to return
     * @param reportDataOffset
     *            The report offset
     * @param searchTenantIds
     *            The tenant ids if present
     * @return A {@link B2CNotificationsReportDTO} to be used in the export
     */
    public B2CNotificationsReportDTO getExportNotificationsReportDTO(Locale locale,
            String groupName, String userUuid, Map<B2CNotificationAttribute, Object> attributes, Date startDate, Date endDate,
            int maxResults, int reportDataOffset, Collection<Long> searchTenantIds);

    /**
     * Returns the maximum number of notifications allowed to be exported or e-mailed collectively in a report
     *
     * @return maximum number of notifications to export
     */
    public int getMaxNumNotificationsToExport();

    /**
     * Cancel the report query if the report has not processed yet.
     *
     * @param reportId
     *            The id of the report query
     * @return true if no error, otherwise false (reason to be logged)
     */
    boolean cancelReport(String reportId);

    /**
     * Get the latest event log report row
     *
     * @param eventId
     *            The id of the event that is the key of the report
     * @return B2CAuditReportRow with the latest status.
     */
    B2CAuditReportRow getLatestEventLogReportRow(final long eventId);

}
