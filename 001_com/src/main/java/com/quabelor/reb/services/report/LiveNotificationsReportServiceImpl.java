/*
 * Builds live notification report data by choosing, from the report type, which DAO query to run,
 * and then localising the responses. The drilldown path takes a ReportType enum, builds a
 * three-slot filter array from the device type and event domain, and fills both a total row count
 * and a sorted page. The export path takes the type as a string and runs only the export query.
 * Both paths end in buildInternationalizedResponses, which rewrites responses in place through the
 * presentation service. The DAO and the presentation service are injected through setters and must
 * be set before the report methods are called.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTOImpl;
import com.quabelor.reb.services.PresentationService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiveNotificationsReportServiceImpl implements LiveNotificationsReportService
{
	
	/**
	 * Runs every count, page and export query.
	 */
	private LiveNotificationsReportDAO liveNotificationsReportDAO;
	
	/**
	 * Used only to look up localised response text.
	 */
	private PresentationService presentationService;
	
	@Override
	public LiveNotificationsReportDTO getExportLiveNotificationsReportDTO(final Locale userLocale, final String currentLocale, String reportType, Long orgIdFilter,
			String[] filters, Date startDate, Date endDate, int page, int pageSize)
	{
		// A null organization filter becomes 0L, the same value as the DAO's NO_ORG_ID.
		long orgId = orgIdFilter != null ? orgIdFilter.intValue() : 0L;
		
		LiveNotificationsReportDTOImpl dto = new LiveNotificationsReportDTOImpl();
		
		// Starts empty, so a reportType that matches no branch still gives a DTO with no rows
		// instead of null.
		List<LiveNotificationsReportDTO.Row> rows = new ArrayList<LiveNotificationsReportDTO.Row>();
		// The comparison is exact and case-sensitive against each constant's toString(); a null
		// reportType throws NullPointerException here.
		if (reportType.equals(NotificationsReportDTO.ReportType.ALL.toString()))
		{
			rows = liveNotificationsReportDAO.getExportAllNotifications(orgId, filters, startDate, endDate, page, pageSize);
		}
		else if (reportType.equals(NotificationsReportDTO.ReportType.DELIVERED.toString()))
		{
			rows = liveNotificationsReportDAO.getExportDeliveredNotifications(orgId, filters, startDate, endDate, page, pageSize);
		}
		else if (reportType.equals(NotificationsReportDTO.ReportType.FAILED.toString()))
		{
			rows = liveNotificationsReportDAO.getExportFailedNotifications(orgId, filters, startDate, endDate, page, pageSize);
		}
		else if (reportType.equals(NotificationsReportDTO.ReportType.PENDING.toString()))
		{
			rows = liveNotificationsReportDAO.getExportPendingNotifications(orgId, filters, startDate, endDate, page, pageSize);
		}
		else if (reportType.equals(NotificationsReportDTO.ReportType.RESPONDED.toString()))
		{
			rows = liveNotificationsReportDAO.getExportRespondedNotifications(orgId, filters, startDate, endDate, page, pageSize);
		}
		// Rows are added before localisation so that the rewrite below can see and change them.
		dto.addRows(rows);
		// The helper returns the same instance it was given, so reassigning it keeps the one DTO.
		dto = buildInternationalizedResponses(userLocale, currentLocale, dto);
		
		return dto;
	}
	
	@Override
	public NotificationsCountReportDTO getLiveNotificationsCountReportDTO(long organizationId, Date startDate, Date endDate)
	{
		return liveNotificationsReportDAO.getNotificationCounters(organizationId, startDate, endDate);
	}
	
	/**
	 * Get the total number of events for the org
	 */
	@Override
	public long getEventCount(long parentOrgId, Date startDate, Date endDate)
	{
		return liveNotificationsReportDAO.getEventCount(parentOrgId, startDate, endDate);
	}
	
	public void setLiveNotificationsReportDAO(LiveNotificationsReportDAO liveNotificationsReportDAO)
	{
		this.liveNotificationsReportDAO = liveNotificationsReportDAO;
	}

	@Override
	public NotificationsCountReportDTO getNotificationReportCounts(Long orgIdFilter, Date startDate, Date endDate)
	{
		// Uses the same null-to-0L mapping as the other methods, then delegates to the counters
		// query.
		long orgId = orgIdFilter != null ? orgIdFilter.intValue() : 0L;
		return getLiveNotificationsCountReportDTO(orgId, startDate, endDate);
	}

	@Override
	public LiveNotificationsReportDTO getNotificationReportDrilldownData(Locale locale, String siteLanguageCode,
			NotificationsReportDTO.ReportType reportType, Long orgIdFilter, Long eventDomainIdFilter, DeviceType deviceTypeFilter, Date startDate, Date endDate,
			NotificationSortColumn sortColumn, boolean ascending, int startIdx, int pageSize)
	{		
		LiveNotificationsReportDTOImpl result = new LiveNotificationsReportDTOImpl();
		
		// Example: an orgIdFilter of null gives 0, and an orgIdFilter of 17 gives 17.
		long orgId = orgIdFilter != null ? orgIdFilter.intValue() : 0L;
		
		// One slot per FilterColumn, placed by ordinal so the DAO can read each filter by
		// position. Example: an event domain of 42 with no device type puts "42" at EVENT_DOMAIN's
		// index and null at DEVICE_TYPE's index.
		String[] filters = new String[3];
		// The device type is passed as its enum constant name.
		filters[LiveNotificationsReportDTO.FilterColumn.DEVICE_TYPE.ordinal()] = deviceTypeFilter != null ? deviceTypeFilter.name() : null;
		filters[LiveNotificationsReportDTO.FilterColumn.EVENT_DOMAIN.ordinal()] = eventDomainIdFilter != null ? eventDomainIdFilter.toString() : null;
		// The notification-id slot is always null on this path.
		filters[LiveNotificationsReportDTO.FilterColumn.NOTIFICATION_ID.ordinal()] = null;
		
		// Each case sets the total count first and then adds the page, using identical filters and
		// dates. sortColumn must be the column type for that case, or the cast throws
		// ClassCastException.
		switch (reportType)
		{
			case ALL:
				result.setTotalRowCount(liveNotificationsReportDAO.getAllNotificationsCount(orgId, filters, startDate, endDate));
				result.addRows(liveNotificationsReportDAO.getAllNotifications(orgId, (LiveNotificationsReportDTO.TotalNotificationsColumn) sortColumn,
						ascending, filters, startDate, endDate, startIdx, pageSize));
				break;
			
			case PENDING:
				result.setTotalRowCount(liveNotificationsReportDAO.getPendingNotificationsCount(orgId, filters, startDate, endDate));
				result.addRows(liveNotificationsReportDAO.getPendingNotifications(orgId, (LiveNotificationsReportDTO.PendingNotificationsColumn) sortColumn,
						ascending, filters, startDate, endDate, startIdx, pageSize));
				break;
			
			case DELIVERED:
				result.setTotalRowCount(liveNotificationsReportDAO.getDeliveredNotificationsCount(orgId, filters, startDate, endDate));
				result.addRows(liveNotificationsReportDAO.getDeliveredNotifications(orgId, (LiveNotificationsReportDTO.DeliveredNotificationsColumn) sortColumn,
						ascending, filters, startDate, endDate, startIdx, pageSize));
				break;
			
			case RESPONDED:
				result.setTotalRowCount(liveNotificationsReportDAO.getRespondedNotificationsCount(orgId, filters, startDate, endDate));
				result.addRows(liveNotificationsReportDAO.getRespondedNotifications(orgId, (LiveNotificationsReportDTO.RespondedNotificationsColumn) sortColumn,
						ascending, filters, startDate, endDate, startIdx, pageSize));
				break;
				
			case FAILED:
				result.setTotalRowCount(liveNotificationsReportDAO.getFailedNotificationsCount(orgId, filters, startDate, endDate));
				result.addRows(liveNotificationsReportDAO.getFailedNotifications(orgId, (LiveNotificationsReportDTO.FailedNotificationsColumn) sortColumn,
						ascending, filters, startDate, endDate, startIdx, pageSize));
				break;	
			
			// Any other report type runs no query, so the result carries no rows and no count set
			// here.
			default:
				break;
		}
		// Only the site language code and locale are forwarded here; the report type plays no part
		// in localisation.
		result = buildInternationalizedResponses(locale, siteLanguageCode, result);
		return result;
	}
	
	/**
	 * Replaces the response of each responded or export row with its internationalized text, looked up with the
	 * language of the user's locale and the given site language code.
	 */
	private LiveNotificationsReportDTOImpl buildInternationalizedResponses(final Locale userLocale, final String currentLocale, LiveNotificationsReportDTOImpl dto)
	{
		// A null DTO or a null row list is returned unchanged, with no lookups made.
		if (dto != null && dto.getRows() != null)
		{
			String languageCode = null;
			// A null locale leaves languageCode null, and it is passed on as null.
			if (userLocale != null)
			{
				languageCode = userLocale.getLanguage();
			}
			
			// For each row retrieve internationalized answer for responded, if exists
			for (NotificationsReportDTO.Row d : dto.getRows())
			{
				// Only RespondedRow and ExportRow carry a response, and other row kinds are left
				// alone. RespondedRow is tested first, so a row of both kinds is handled once, by
				// that branch.
				if (d instanceof LiveNotificationsReportDTO.RespondedRow)
				{
					String response = ((LiveNotificationsReportDTO.RespondedRow) d).getResponse();
					// Rows whose response StringUtility reports as empty skip the lookup, and
					// their response is left as it was.
					if (!StringUtility.isEmptyString(response))
					{
						// The lookup is keyed by the row's event id together with the stored
						// response, and its result overwrites the response in place.
						String internationalizedResponse = presentationService.getInternationalizedTextResponse(d.getEventId(), response, languageCode, currentLocale);
						((LiveNotificationsReportDTO.RespondedRow) d).setResponse(internationalizedResponse);
					}
				}
				else if (d instanceof LiveNotificationsReportDTO.ExportRow)
				{
					// This branch repeats the responded-row logic for export rows.
					String response = ((LiveNotificationsReportDTO.ExportRow) d).getResponse();
					if (!StringUtility.isEmptyString(response))
					{
						String internationalizedResponse = presentationService.getInternationalizedTextResponse(d.getEventId(), response, languageCode, currentLocale);
						((LiveNotificationsReportDTO.ExportRow) d).setResponse(internationalizedResponse);
					}
				}
			}
		}
		// The same DTO comes back, now holding the localised responses.
		return dto;
	}

	public void setPresentationService(PresentationService presentationService)
	{
		this.presentationService = presentationService;
	}

}
