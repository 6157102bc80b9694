package com.quabelor.reb.services.report;

import com.quabelor.reb.client.reporting.EventResponseStatsDTO;
import com.quabelor.reb.client.reporting.EventUserDeliveryStatsDTO;
import com.quabelor.reb.client.reporting.FillCountFilter;
import com.quabelor.reb.client.reporting.NotificationStreamFilter;
import com.quabelor.reb.client.reporting.TrackingReportDTO;
import com.quabelor.reb.client.reporting.drillthrough.EventDeliveryInfoDTO;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportDTO;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportSortableField;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryStatus;
import com.quabelor.reb.client.reporting.fillcount.FillCountReport;
import com.quabelor.reb.client.reporting.fillcount.ResponseCountData;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public interface TrackingReportService {

    /**
     * Sentinel response value; a filter list containing only this value selects rows with no
     * recorded response instead of matching response text.
     */
    public static String NO_RESPONSE = "No Response";

    public TrackingReportDTO getTrackingReportDTO(Locale currentLocale, String currentDateDisplayPattern,
            TimeZone timeZone, long eventId, long accountId);

    public TrackingReportDTO getTrackingReportDTO(Locale currentLocale, String currentDateDisplayPattern,
            TimeZone timeZone, long userId, NotificationStreamFilter filter, long accountId);

    public TrackingReportDTO getTrackingReportDTO(Locale clientLocale, String currentDateDisplayPattern,
            TimeZone timeZone, GwtFriendlyUuid guidGwt, NotificationStreamFilter filter, long userId, long accountId);

    public EventUserDeliveryStatsDTO getEventUserDeliveryStatsDTO(long guid);

    public EventUserDeliveryStatsDTO getEventUserDeliveryStatsDTO(long eventId, NotificationStreamFilter filter);

    public EventResponseStatsDTO getEventResponseStatsDTO(long eventId, long accountUid);
    public EventResponseStatsDTO getEventResponseStatsDTO(long eventId, long accountUid, NotificationStreamFilter filter);

    public PersonDeliveryReportDTO getPersonDeliveryReportDTO(Locale currentLocale, String currentDateDisplayPattern,
            TimeZone timeZone, long profilePanelId, PersonDeliveryStatus personDeliveryStatus,
            String property, boolean locked);

    public PersonDeliveryReportDTO getPersonDeliveryReportDTO(Locale currentLocale, String currentDateDisplayPattern, TimeZone timeZone,
    		long profilePanelId, PersonDeliveryStatus personDeliveryStatus,	String property, boolean locked,
    		int firstResultIndex, int maxResults, PersonDeliveryReportSortableField sortField, boolean sortingAscending,
    		NotificationStreamFilter filter, FillCountFilter fillCountFilter, boolean includePropertyColumns);

    public PersonDeliveryReportDTO getPersonDeliveryReportDTO(Locale currentLocale, String currentDateDisplayPattern,
    		TimeZone timeZone, GwtFriendlyUuid guid, PersonDeliveryStatus personDeliveryStatus,
    		String property, boolean locked, long accountId);

    public PersonDeliveryReportDTO getPersonDeliveryReportDTO(Locale currentLocale, String currentDateDisplayPattern,
    		TimeZone timeZone, GwtFriendlyUuid guid, PersonDeliveryStatus personDeliveryStatus,	String property,
    		boolean locked, int firstResultIndex, int maxResults, PersonDeliveryReportSortableField sortField,
    		boolean sortingAscending, NotificationStreamFilter filter, FillCountFilter fillCountFilter, boolean includePropertyColumns,
    		long accountId);

    /**
     * Interface for building tracking and delivery reports; overloads identify the event either by
     * numeric id or by GUID, the GUID forms taking an account id as well.
     */
    public EventDeliveryInfoDTO getEventDeliveryInfo(TimeZone timeZone, long eventId);

    public String[] getRebFormAndEngineNames(long eventId);

    public List<ResponseCountData> getResponseCountSubTotal(long eventId);

    public FillCountReport getFillCountReport(long eventId);

    public FillCountReport getFillCountReport(GwtFriendlyUuid eventGuid, long accountId);

    /**
     * Get the list of person IDs displayed for the report with the given event Id and the filters
     *
     * @param eventId The event ID of the audit entries being drilled into
     * @param personDeliveryStatus The status of the audit entries being drilled into
     * @param property The property of the audit entries being drilled into
     * @param locked The locked value of the audit entries being drilled into
     * @param firstResult The first index in the list of results
     * @param maxResults The maximum number of results in a page
     * @param filter Any applicable asset filters
     * @param fillCountFilter Any applicable fill count filters
     * @param accountUid The account that the audit entries belong to
     *
     * @return List of person UIDs
     */
    public List<Long> getPersonIdsFromDeliveryReport(long eventId,
    		PersonDeliveryStatus personDeliveryStatus, String property, boolean locked,
    		int firstResult, int maxResults, NotificationStreamFilter filter, FillCountFilter fillCountFilter, Long accountUid);

    /**
     * Counts the same rows whose ids getPersonIdsFromDeliveryReport pages through, so the two
     * should apply the same filters.
     */
    public Long getPersonCountFromDeliveryReport(long eventId,
    		PersonDeliveryStatus personDeliveryStatus, String property, boolean locked,
    		NotificationStreamFilter filter, FillCountFilter fillCountFilter);
}
