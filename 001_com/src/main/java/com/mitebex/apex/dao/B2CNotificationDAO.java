/*
 * Declares queries over b2c notification data. Counts can cover an org over a date range or a
 * single event, limited to a set of scope ids, or a single status. Rows can be read a page at a
 * time with a sort, or by range from a named export, and that export can be cancelled by its id.
 * getUTCDate gives the current time in UTC, the form the later methods take their date bounds in.
 */
package com.mitebex.apex.dao;

import com.quabelor.reb.client.event.B2CNotificationAttribute;
import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.b2cnotifications.rows.B2CNotificationsReportDTO;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * DAO that interacts with local b2c data store.
 */
public interface B2CNotificationDAO {
    /**
     * Returns the current time in UTC.
     *
     * @return the current UTC time
     */
    Date getUTCDate();

    /**
     * Overloaded with the next method, which counts for one event id instead of a date range.
     */
    NotificationsCountReportDTO getNotificationReportCounts(Long orgId, Date fromDate, Date toDate, Collection<Long> scopes) throws Exception;

    NotificationsCountReportDTO getNotificationReportCounts(Long orgId, long eventId, Collection<Long> scopes) throws Exception;

    Integer getNotificationCountForStatus(NotificationsReportDTO.ReportType reportType, Map<B2CNotificationAttribute, Object> filters, Date fromDateUTC, Date toDateUTC, Collection<Long> scopeIds, String status);

    /**
     * offset1 and pageSize choose the page; attribute with sortAsc and sortString set the order.
     */
    List<B2CNotificationsReportDTO.Row> getNotifications(Boolean filterActive, NotificationsReportDTO.ReportType reportType, Map<B2CNotificationAttribute, Object> filters, NotificationSortColumn attribute, boolean sortAsc, Date fromDateUTC, Date toDateUTC, int offset1, int pageSize, Collection<Long> emptyList, String sortString);

    /**
     * from and to bound the row range read from the export named by exportId.
     */
    List<B2CNotificationsReportDTO.Row> getExportedRows(String exportId, Map<B2CNotificationAttribute, Object> filters, Date fromDateUTC, Date toDateUTC, int from, int to, Collection<Long> scopeIds);

    boolean cancelReport(String exportId);
}
