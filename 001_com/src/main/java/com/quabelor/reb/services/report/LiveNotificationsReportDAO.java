/*
 * Declares the queries behind the live notification report. Pending, failed, delivered, all and
 * responded notifications each have the same trio: a count, a sorted page for the on-screen
 * drilldown and an export page without sorting. Aggregate counters, domain names, device types and
 * an event count sit alongside them. The service calls a group's count first and then its page,
 * passing both the same organization, filter array and date range.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.model.devices.DeviceType;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

import java.util.Date;
import java.util.List;

public interface LiveNotificationsReportDAO
{
	/**
	 * Has the same value, zero, as the organization id the service passes when it receives no
	 * organization filter.
	 */
	long NO_ORG_ID = 0;
	
	// PENDING
	int getPendingNotificationsCount(long organizationId, String[] filters, Date startDate, Date endDate);
	
	/**
	 * The service builds filters with three slots indexed by
	 * LiveNotificationsReportDTO.FilterColumn ordinals, and any slot may be null; startIdx and
	 * pageSize pick the page that comes back.
	 */
	List<LiveNotificationsReportDTO.Row> getPendingNotifications(long organizationId, LiveNotificationsReportDTO.PendingNotificationsColumn sortColumn,
			boolean ascending, String[] filters, Date startDate, Date endDate, int startIdx, int pageSize);
	
	/**
	 * The export variants take no sort column and no ascending flag, and they use a page number
	 * with pageSize in place of a start index.
	 */
	List<LiveNotificationsReportDTO.Row> getExportPendingNotifications(long organizationId, String[] filters, Date startDate, Date endDate, int page, int pageSize);
	
	// FAILED
	int getFailedNotificationsCount(long organizationId, String[] filters, Date startDate, Date endDate);
	
	/**
	 * Each group has its own sort-column type; the service casts one shared NotificationSortColumn
	 * to this type before calling.
	 */
	List<LiveNotificationsReportDTO.Row> getFailedNotifications(long organizationId, LiveNotificationsReportDTO.FailedNotificationsColumn sortColumn,
			boolean ascending, String[] filters, Date startDate, Date endDate, int startIdx, int pageSize);
	
	List<LiveNotificationsReportDTO.Row> getExportFailedNotifications(long organizationId, String[] filters, Date startDate, Date endDate, int page, int pageSize);
	
	// DELIVERED
	int getDeliveredNotificationsCount(long organizationId, String[] filters, Date startDate, Date endDate);
	
	/**
	 * Receives the same filters and dates as getDeliveredNotificationsCount, so the page and the
	 * total describe one result set.
	 */
	List<LiveNotificationsReportDTO.Row> getDeliveredNotifications(long organizationId, LiveNotificationsReportDTO.DeliveredNotificationsColumn sortColumn,
			boolean ascending, String[] filters, Date startDate, Date endDate, int startIdx, int pageSize);
	
	List<LiveNotificationsReportDTO.Row> getExportDeliveredNotifications(long organizationId, String[] filters, Date startDate, Date endDate, int page, int pageSize);
	
	// ALL
	int getAllNotificationsCount(long organizationId, String[] filters, Date startDate, Date endDate);
	
	/**
	 * Backs the ALL report type; the matching count is getAllNotificationsCount.
	 */
	List<LiveNotificationsReportDTO.Row> getAllNotifications(long organizationId, LiveNotificationsReportDTO.TotalNotificationsColumn sortColumn,
			boolean ascending, String[] filters, Date startDate, Date endDate, int startIdx, int pageSize);
	
	List<LiveNotificationsReportDTO.Row> getExportAllNotifications(long organizationId, String[] filters, Date startDate, Date endDate, int page, int pageSize);
	
	// RESPONDED
	int getRespondedNotificationsCount(long organizationId, String[] filters, Date startDate, Date endDate);
	
	/**
	 * The service localises the responses in the rows returned from this query after they come
	 * back.
	 */
	List<LiveNotificationsReportDTO.Row> getRespondedNotifications(long organizationId, LiveNotificationsReportDTO.RespondedNotificationsColumn sortColumn,
			boolean ascending, String[] filters, Date startDate, Date endDate, int startIdx, int pageSize);
	
	List<LiveNotificationsReportDTO.Row> getExportRespondedNotifications(long organizationId, String[] filters, Date startDate, Date endDate, int page, int pageSize);
	
	// NOTIFICATIONS COUNTS
	NotificationsCountReportDTO getNotificationCounters(long organizationId, Date startDate, Date endDate);
	
	// SUB ORGS
	List<String> getDomainNames(long parentOrgId, long domainOrgId);
	
	// DEVICE TYPES
	List<DeviceType> getDeviceTypes(long parentOrgId, long domainOrgId);
	
	// EVENT COUNT
	long getEventCount(long parentOrgId, Date startDate, Date endDate);
	
}
