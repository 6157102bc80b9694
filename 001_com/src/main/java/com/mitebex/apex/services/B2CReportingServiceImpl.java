/*
 * Serves B2C event, notification-report and audit requests by forwarding them to three DAOs that
 * are injected through setters. Each DAO field stays null until its setter has run, so any call
 * that uses it before then throws a NullPointerException. Most methods pass their arguments
 * through unchanged. The drilldown report is the exception: it combines a total count and one page
 * of rows from the notification DAO into a single DTO tagged with the caller's command identifier.
 * Audit entries are logged before being stored, and the export row limit is kept here only as a
 * configurable number for callers to read.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.B2CAudit;
import com.mitebex.apex.dao.B2CAuditDAO;
import com.mitebex.apex.dao.B2CEventDAO;
import com.mitebex.apex.dao.B2CNotificationDAO;
import com.mitebex.apex.model.b2c.B2CEvent;
import com.mitebex.apex.services.b2c.B2CReportingService;
import com.mitebex.apex.web.reports.B2CAuditReportRow;
import com.mitebex.foundation.LogMessages;
import com.quabelor.reb.client.common.SuggestionResult;
import com.quabelor.reb.client.event.B2CEventAttribute;
import com.quabelor.reb.client.event.B2CNotificationAttribute;
import com.quabelor.reb.client.event.EventsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.b2cnotifications.rows.B2CNotificationsReportDTO;
import com.quabelor.reb.client.reporting.b2cnotifications.rows.B2CNotificationsReportDTOImpl;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class B2CReportingServiceImpl extends AlarmPointObject implements B2CReportingService {


    private B2CEventDAO b2cEventDAO;
    private B2CAuditDAO b2cAuditDAO;
    private B2CNotificationDAO b2cNotificationDAO;
    /**
     * Defaults to 100,000 and can be replaced through setMaxNumNotificationsToExport; no method in
     * this class checks export requests against it, it is only handed back by the getter.
     */
    private int maxNumNotificationsToExport = 100_000;

    @Override
    public long saveEvent(B2CEvent event) throws Exception {
        return getB2CEventDAO().saveEvent(event);
    }

    @Override
    public BufferedResults<B2CEvent> getEvents(Long orgId, int startIndex, int bufferSize, B2CEventAttribute sortColumn, boolean isAscending, EventsFilter filter) throws Exception {
        return getB2CEventDAO().getEvents(orgId, startIndex, bufferSize, sortColumn, isAscending, filter);
    }

    @Override
    public NotificationsCountReportDTO getNotificationReportCounts(Long orgIdFilter, Date startDate, Date endDate, Collection<Long> validCompanyIds) throws Exception {
        return getB2cNotificationDAO().getNotificationReportCounts(orgIdFilter, startDate, endDate, validCompanyIds);
    }

    /**
     * Gives the same counts as the overload above, but the window is passed as one relative long
     * value instead of explicit start and end dates, and the DAO decides how to read it.
     */
    @Override
    public NotificationsCountReportDTO getNotificationReportCounts(Long orgIdFilter, long relativeTime, Collection<Long> validCompanyIds) throws Exception {
        return getB2cNotificationDAO().getNotificationReportCounts(orgIdFilter, relativeTime, validCompanyIds);
    }

    @Override
    public B2CNotificationsReportDTO getNotificationReportDrilldownData(
            Locale locale,
            String siteLanguageCode,
            Boolean isSystem,
            NotificationsReportDTO.ReportType reportType,
            Map<B2CNotificationAttribute, Object> filters,
            Date startDate,
            Date endDate,
            NotificationSortColumn sortColumn,
            boolean ascending,
            int startIdx,
            int pageSize,
            Collection<Long> validCompanyIds,
            String cmdUUID) {

        // Java evaluates constructor arguments left to right, so the total count for the filters
        // and date range is queried before the page of rows. The count query takes no startIdx,
        // pageSize, sort or isSystem arguments, while the row query takes all of them. Both
        // receive the same cmdUUID that cancelReport later hands to the DAO.
        B2CNotificationsReportDTOImpl result = new B2CNotificationsReportDTOImpl(
            cmdUUID,
            b2cNotificationDAO.getNotificationCountForStatus(reportType, filters, startDate, endDate, validCompanyIds, cmdUUID).intValue(),
            b2cNotificationDAO.getNotifications(isSystem, reportType, filters, sortColumn, ascending, startDate, endDate, startIdx, pageSize, validCompanyIds, cmdUUID));

        return buildInternationalizedResponses(locale, siteLanguageCode, result);
    }

    @Override
    public B2CNotificationsReportDTO getExportNotificationsReportDTO(Locale locale, String siteLanguageCode, String reportType, Map<B2CNotificationAttribute, Object> filters, Date startDate,
                                                                     Date endDate, int startIdx, int pageSize, Collection<Long> validCompanyIds) {

        // Unlike the drilldown, the export result is built from the rows alone, with no total
        // count or command identifier, and reportType arrives as a String rather than the
        // ReportType enum.
        return new B2CNotificationsReportDTOImpl(b2cNotificationDAO.getExportedRows(reportType, filters, startDate, endDate, startIdx, pageSize, validCompanyIds));
    }

    private B2CNotificationsReportDTO buildInternationalizedResponses(Locale locale, String siteLanguageCode, B2CNotificationsReportDTOImpl dto) {
        return dto;
    }

    @Override
    public Date getUTCDate() {
        return b2cNotificationDAO.getUTCDate();
    }

    @Override
    public void audit(B2CAudit auditEntry) {
        // The entry's toString() is logged first, so a null auditEntry throws before anything
        // reaches the DAO, and a failing DAO call still leaves the log line behind.
        logInfo(LogMessages.AUDIT_EVENT_OCCURRED, auditEntry.toString());
        b2cAuditDAO.audit(auditEntry);
    }

    @Override
    public int getEventLogReportTotalRows(long eventId) {
        return b2cAuditDAO.getTotalAuditRows(eventId);
    }

    @Override
    public List<B2CAuditReportRow> getEventLogReportRow(long eventId, boolean sortedAscending) {
        return b2cAuditDAO.getAuditRows(eventId, sortedAscending);
    }

    @Override
    public B2CEvent getEvent(long eventId) throws Exception {
        return getB2CEventDAO().getEvent(eventId);
    }

    @Override
    public B2CEvent getEventByUUID(String eventUUID) throws Exception {
        return getB2CEventDAO().getEventByUUID(eventUUID);
    }

    @Override
    public SuggestionResult<String> findEventPropertyNames(long orgId, EventsFilter filter, String searchText, int limit) throws Exception {
        return getB2CEventDAO().findEventPropertyNames(orgId, filter, searchText, limit);
    }

    @Override
    public int getMaxNumNotificationsToExport() {
        return maxNumNotificationsToExport;
    }

    /**
     * Returns the DAO's answer for this command identifier, the same value passed as cmdUUID to
     * the drilldown queries.
     */
    @Override
    public boolean cancelReport(String cmdUUID) {
        return getB2cNotificationDAO().cancelReport(cmdUUID);
    }

    @Override
    public B2CAuditReportRow getLatestEventLogReportRow(long eventId) {
        return b2cAuditDAO.getLatestEventLogReportRow(eventId);
    }

    private B2CEventDAO getB2CEventDAO() {
        return b2cEventDAO;
    }

    public void setB2cEventDAO(B2CEventDAO b2cEventDAO) {
        this.b2cEventDAO = b2cEventDAO;
    }

    public void setB2cAuditDAO(B2CAuditDAO b2cAuditDAO) {
        this.b2cAuditDAO = b2cAuditDAO;
    }

    private B2CNotificationDAO getB2cNotificationDAO() {
        return b2cNotificationDAO;
    }

    public void setB2cNotificationDAO(B2CNotificationDAO b2cNotificationDAO) {
        this.b2cNotificationDAO = b2cNotificationDAO;
    }

    public void setMaxNumNotificationsToExport(int maxNumNotificationsToExport) {
        this.maxNumNotificationsToExport = maxNumNotificationsToExport;
    }
}
