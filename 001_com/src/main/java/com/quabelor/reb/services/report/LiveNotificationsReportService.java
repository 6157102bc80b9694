/*
 * Declares the entry points of the live notification report: notification counts, the event count,
 * a sorted drilldown page for one report type and an export page. The drilldown and export methods
 * take a locale and a site language code so responses can be localised.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.model.devices.DeviceType;
import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

import java.util.Date;
import java.util.Locale;

public interface LiveNotificationsReportService
{
	NotificationsCountReportDTO getLiveNotificationsCountReportDTO(long organizationId, Date startDate, Date endDate);
	
	/**
	 * reportType is passed as text here and matched against ReportType names by the
	 * implementation.
	 */
	LiveNotificationsReportDTO getExportLiveNotificationsReportDTO(final Locale userLocale, final String currentLocale, String reportType, Long orgIdFilter,
			String[] filters, Date startDate, Date endDate, int page, int recordsPerPage);
	
	long getEventCount(long parentOrgId, Date startDate, Date endDate);

	NotificationsCountReportDTO getNotificationReportCounts(Long orgIdFilter, Date startDate, Date endDate);

	/**
	 * Unlike the export method, this takes the report type as an enum and returns a total row
	 * count as well as the page.
	 */
	LiveNotificationsReportDTO getNotificationReportDrilldownData(Locale locale, String currentLocale,
			NotificationsReportDTO.ReportType reportType, Long orgIdFilter,
			Long eventDomainIdFilter, DeviceType deviceTypeFilter, Date startDate, Date endDate,
			NotificationSortColumn notificationSortColumn, boolean ascending, int startIdx, int pageSize);
}
