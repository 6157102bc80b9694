/*
 * Builds the reporting views for one event: a tracking summary with delivery, timeline and
 * response statistics, a paged per-person delivery drill-through, and a fill-count report per
 * recipient group. Public overloads find the event either by numeric id or by UUID within an
 * organisation, then pass it to shared private builders. Raw rows come from the TrackingReportDAO.
 * PresentationService translates response texts, and AuditService with PersonService supply the
 * fill-count delink flags. All collaborators are set through setters and must be in place before
 * any report method runs. Apart from those references, no report state is kept between calls.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.messages.RebResponseActionMessage;
import com.mitebex.apex.audit.messages.ResponseDefinedMessage;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.panel.RebFillCount;
import com.quabelor.reb.client.reporting.EventPersonDeliveryStats;
import com.quabelor.reb.client.reporting.EventResponseStatsDTO;
import com.quabelor.reb.client.reporting.EventTimelineStats;
import com.quabelor.reb.client.reporting.EventTimelineStatsDTO;
import com.quabelor.reb.client.reporting.EventUserDeliveryStatsDTO;
import com.quabelor.reb.client.reporting.FillCountFilter;
import com.quabelor.reb.client.reporting.NotificationStreamFilter;
import com.quabelor.reb.client.reporting.ReportPage;
import com.quabelor.reb.client.reporting.TrackingReportDTO;
import com.quabelor.reb.client.reporting.drillthrough.EventDeliveryInfoDTO;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryAudit;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryAuditData;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryDevice;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryDeviceDTO;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryPerson;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryPersonMap;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportDTO;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportFilter;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportRowDTO;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportSortableField;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryStatus;
import com.quabelor.reb.client.reporting.fillcount.FillCountReport;
import com.quabelor.reb.client.reporting.fillcount.RecipientCountData;
import com.quabelor.reb.client.reporting.fillcount.ResponseCountData;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.sorting.SortingInfo;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.deploy.RebFillCountUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TrackingReportServiceImpl extends AlarmPointObject implements TrackingReportService {
    
    private static final Log LOGGER = LogFactory.getLog(TrackingReportServiceImpl.class);
    /**
     * Each method builds its own SimpleDateFormat from these patterns, so no formatter instance is
     * shared between calls. The formatters are created without an explicit Locale, so month
     * abbreviations follow the JVM default locale, not the locale passed to the report methods.
     */
    private static final String DATE_FORMAT = "MMM dd, yyyy";
    private static final String TIME_FORMAT = "HH:mm";
    private static final String DATE_TIME_FORMAT = "MMM dd, yyyy HH:mm";
    
    /**
     * Collaborators are injected through the setters at the bottom of the class; every report path
     * reads at least the DAO and the event service.
     */
    private EventService eventService;
    private PresentationService presentationService;
    private TrackingReportDAO rebEventReportDAO;
    private AuditService auditService;
    private PersonService personService;
    

    
    
    /**
     * Convenience overload that applies an empty NotificationStreamFilter, which is presumably the
     * unfiltered view.
     */
    @Override
    public TrackingReportDTO getTrackingReportDTO(Locale locale,String siteLanguageCode,TimeZone timeZone,  long eventId, long lastAuditEventProcessed) {
        return getTrackingReportDTO(locale,siteLanguageCode,timeZone, eventId, new NotificationStreamFilter(), lastAuditEventProcessed);
    }
    
    @Override
    public TrackingReportDTO getTrackingReportDTO(Locale locale,String siteLanguageCode,TimeZone timeZone,  long eventId, NotificationStreamFilter notificationStreamFilter, long lastAuditEventProcessed) {
        // An unknown id is treated as a caller error and surfaces as IllegalArgumentException, not
        // as an empty report.
        Event event = getEventService().getEvent(eventId);
        if (event == null) {
            throw new IllegalArgumentException(logString(LogMessages.EVENT_NOT_FOUND,eventId));
        }
        return getTrackingReportDTODetails(locale, siteLanguageCode, timeZone,
				event, notificationStreamFilter, lastAuditEventProcessed);
    }
    
    

    
	@Override
    public TrackingReportDTO getTrackingReportDTO(Locale locale,String siteLanguageCode,TimeZone timeZone,  GwtFriendlyUuid uuid,
			NotificationStreamFilter notificationStreamFilter,
			long lastAuditEventProcessed, long orgId) {
        // UUID.fromString throws IllegalArgumentException for a malformed string, so a bad UUID
        // fails here before any lookup by organisation.
        Event event = getEventService().getEventByUuid(UUID.fromString(uuid.getUuid()), orgId);
        if (event == null) {
            throw new IllegalArgumentException(logString(LogMessages.EVENT_NOT_FOUND,uuid));
        }
        return getTrackingReportDTODetails(locale, siteLanguageCode, timeZone,
				event, notificationStreamFilter, lastAuditEventProcessed);
    }
	
    /**
     * Supports incremental polling: the client passes the highest audit event id it has already
     * seen, and the report is rebuilt only when the DAO reports a newer one. For example, with a
     * client value of 40 and a DAO value of 42, the stats are rebuilt and 42 is returned for the
     * next poll. If the next poll sends 42 and nothing has changed, the DTO only carries
     * refreshNeeded=false.
     */
    private TrackingReportDTO getTrackingReportDTODetails(Locale locale,String siteLanguageCode,TimeZone timeZone, Event event, NotificationStreamFilter notificationStreamFilter,
			long lastAuditEventProcessed) {
		TrackingReportDTO reportDTO = new TrackingReportDTO();
        long lastAuditEventId = rebEventReportDAO.getLastAuditEventId(event.getId());
        if (lastAuditEventId > lastAuditEventProcessed) {
            // The new high-water mark is recorded before the stats are gathered, so the client's
            // next poll compares against this id.
            reportDTO.setLastAuditEventProcessed(lastAuditEventId);
            EventUserDeliveryStatsDTO deliveryStats = getEventUserDeliveryStatsDTO(event.getId(), notificationStreamFilter);
            deliveryStats.setEventStatus(event.getStatus());
            reportDTO.setEventUserDeliveryStatsDTO(deliveryStats);
            
            // Only events in the "applications" domain, compared case-insensitively, get timeline
            // and response-breakdown statistics.
            boolean additionalStats = "applications".equalsIgnoreCase(event.getDomainName());
            
            if (additionalStats) {
                // A failure to read timing data is logged and leaves the timeline unset, so the
                // rest of the report is still returned.
                try {
                    reportDTO.setEventTimelineStatsDTO(getEventTimelineStatsDTO(timeZone,event.getId()));
                } catch (AlarmPointInvalidDataException e) {
                    LOGGER.error(e.getMessage());
                    //  The timeline stats are simply left unset on failure.
                }
                // Expected responders are the unique recipients who are no longer pending. For
                // example, 10 unique users with 3 still pending gives 7; the response breakdown
                // then puts into "No Response" whatever part of those 7 gave no recognised answer.
                reportDTO.setEventResponseStatsDTO(getEventResponseStatsDTO(event.getId(), deliveryStats.getTotalUniqueUser() - deliveryStats.getUniqueUserPending(), notificationStreamFilter));
            }
            // Translation runs after the stats are built, so the response labels below are already
            // in the requested language, except "No Response", which is kept verbatim.
            reportDTO = buildInternationalizedResponses(event.getId(),locale, reportDTO, siteLanguageCode);
        
            boolean hasResponses = false;
            if (event.getEventCommodity() != null) {
                // For application messages, the answer comes from the response list, which always
                // starts with the "No Response" slot added by getEventResponseStatsDTO. ["No
                // Response"] alone means no defined responses, while ["No Response","Accept"] sets
                // the flag.
                if (event.isApplicationMessage()) {
                    List<String> responses = reportDTO.getEventResponseStatsDTO().getResponses();
                    if (responses != null) {
                        if (  responses.size() > 1 ||
                            ( responses.size() == 1 && !"No Response".equals(responses.get(0)))) {
                            hasResponses = true;
                        }
                    }
                } else {
                   // For other messages, responses are assumed possible unless the commodity
                   // explicitly sets outboundOnly to true; a missing field counts as "has
                   // responses".
                   hasResponses = event.getEventCommodity().fieldExists("outboundOnly") ? !event.getEventCommodity().getBooleanValue("outboundOnly") : true;
                }
            }
            reportDTO.setHasResponses(hasResponses);
        } else {
            // No audit activity since the client's last poll, so no stats are recomputed and the
            // client keeps its current view.
            reportDTO.setRefreshNeeded(false);
        }
		return reportDTO;
	}

    /**
     * Unlike the tracking report, an unknown event id yields null here instead of an exception, so
     * callers must check the result.
     */
    @Override
    public EventDeliveryInfoDTO getEventDeliveryInfo(TimeZone timeZone, long eventId) {
        
        // The creation date is sent both raw and pre-formatted in the caller's time zone, so the
        // client does not need to format dates itself.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
        dateFormat.setTimeZone(timeZone);
        Event event = eventService.getEvent(eventId);
        
        if (event == null){
            return null;
        }
        String displayCreationDate = dateFormat.format(event.getCreationDate());
       
        EventDeliveryInfoDTO eventDeliveryInfo = new EventDeliveryInfoDTO(
                eventId, event.getStatus(),event.getDomainName(),event.getSender(),
                event.getCreationDate(), displayCreationDate, 
                event.getApplicationName(), event.getMessagePanelName(), event.getPresentationId());
        
        // The metadata key is looked up in lower case. A missing value means false, and
        // Boolean.parseBoolean accepts only "true", ignoring case.
        String wsInitiated = event.getMetadataVariable("xm_webServiceInitiated".toLowerCase());
        eventDeliveryInfo.setWebServiceInitiated(wsInitiated != null ? Boolean.parseBoolean(wsInitiated) : false);
        
        return eventDeliveryInfo;
    }
    
    @Override
    public String[] getRebFormAndEngineNames(long presentationId) {
        return rebEventReportDAO.getRebFormAndEngineNames(presentationId);
    }
    
	/**
	 * Convenience overload: first row, pageSize -1, sort by person name ascending, empty stream
	 * filter, no fill-count filter, and no browser-response devices.
	 */
	@Override
    public PersonDeliveryReportDTO getPersonDeliveryReportDTO(Locale locale,
	        String siteLanguageCode,TimeZone timeZone, long eventId, PersonDeliveryStatus deliveryStatus, String response, boolean excludeResponded) {
		
        return getPersonDeliveryReportDTO(locale, siteLanguageCode, timeZone, eventId, deliveryStatus, response, excludeResponded, 
                0, -1, PersonDeliveryReportSortableField.PERSON_NAME, true, 
                new NotificationStreamFilter(),null,false);
	}

    
    @Override
    public PersonDeliveryReportDTO getPersonDeliveryReportDTO(Locale locale,
            String siteLanguageCode, TimeZone timeZone, long eventId,
            PersonDeliveryStatus deliveryStatus, String response, 
            boolean excludeResponded, int startIndex, int pageSize, PersonDeliveryReportSortableField sortingField,
            boolean sortingAscending, NotificationStreamFilter notificationStreamFilter,
            FillCountFilter fillCountFilter, boolean includeBrowserResponse) {

        // The event is passed on as found; the shared builder reads its id immediately.
        Event event = eventService.getEvent(eventId);
        return getPersonDeliveryReportDTOForEvent(locale, siteLanguageCode,
				timeZone, event, deliveryStatus, response, excludeResponded,
				startIndex, pageSize, sortingField, sortingAscending,
				notificationStreamFilter, fillCountFilter, includeBrowserResponse);

    }

	@Override
    public PersonDeliveryReportDTO getPersonDeliveryReportDTO(Locale locale,
			String siteLanguageCode, TimeZone timeZone, GwtFriendlyUuid uuid,
			PersonDeliveryStatus deliveryStatus, String response,
			boolean excludeResponded ,  long orgId) {
		// UUID variant of the defaults above, scoped to the given organisation.
		return getPersonDeliveryReportDTO(locale, siteLanguageCode, timeZone,
				uuid, deliveryStatus, response, excludeResponded,
				0, -1,
				PersonDeliveryReportSortableField.PERSON_NAME, true,
				new NotificationStreamFilter(), null, false, orgId);
	}	
		

	@Override
    public PersonDeliveryReportDTO getPersonDeliveryReportDTO(Locale locale,
			String siteLanguageCode, TimeZone timeZone, GwtFriendlyUuid uuid,
			PersonDeliveryStatus deliveryStatus, String response,
			boolean excludeResponded, int startIndex, int pageSize,
			PersonDeliveryReportSortableField sortingField,
			boolean sortingAscending,
			NotificationStreamFilter notificationStreamFilter,
			FillCountFilter fillCountFilter, boolean includeBrowserResponse, long orgId) {
		Event event = eventService.getEventByUuid(UUID.fromString(uuid.getUuid()), orgId);
		return getPersonDeliveryReportDTOForEvent(locale, siteLanguageCode,
				timeZone, event, deliveryStatus, response, excludeResponded,
				startIndex, pageSize, sortingField, sortingAscending,
				notificationStreamFilter, fillCountFilter, includeBrowserResponse);

	}

	/**
	 * Shared builder for both person-delivery lookups. It makes a cheap count query first and
	 * fetches rows only when there are matches. The rows are fetched in three steps: a sorted page
	 * of per-person audit rows, then per-device audit rows for just those persons, then the person
	 * and device details used to label them.
	 */
	private PersonDeliveryReportDTO getPersonDeliveryReportDTOForEvent(
			Locale locale, String siteLanguageCode, TimeZone timeZone,
			Event event, PersonDeliveryStatus deliveryStatus, String response,
			boolean excludeResponded, int startIndex, int pageSize,
			PersonDeliveryReportSortableField sortingField,
			boolean sortingAscending,
			NotificationStreamFilter notificationStreamFilter,
			FillCountFilter fillCountFilter, boolean includeBrowserResponse) {
		PersonDeliveryReportDTO dto = null;
		// The event's valid responses are passed to every DAO query below, so counts, pages and
		// device rows agree on what counts as a response.
		List<String> validResponses = rebEventReportDAO.getEventValidResponses(event.getId(), true);

		// The requested response is expanded to all its translations, so filtering by one response
		// also matches replies given in other languages.
		List<String> responseWithTranslations = presentationService.getTextResponseTranslationsByEventId(event.getId(), response);
		List<String> lowerCaseResponseWithTranslations = getLowerCaseResponseWithTranslations(responseWithTranslations);
		
		// This mutates the caller's FillCountFilter by filling in the event's fill-count group
		// ids; a null filter is left untouched.
		populateFillCountFilter(event, fillCountFilter);

		PersonDeliveryReportFilter personDeliveryReportFilter = 
		        new PersonDeliveryReportFilter(deliveryStatus, lowerCaseResponseWithTranslations, excludeResponded, notificationStreamFilter, fillCountFilter);

		// The total is computed over the whole filtered set, not just the requested page, and
		// later drives the paging metadata.
		Long totalCount = rebEventReportDAO.getPersonDeliveryAuditTotalCount(
		        event.getId(), personDeliveryReportFilter, validResponses);

		if (totalCount != null && totalCount > 0) {
		    PersonDeliveryAudit personDeliveryAudit = new PersonDeliveryAudit(
		            rebEventReportDAO.getPersonDeliveryAuditData(event.getId(), startIndex, pageSize, 
		                    personDeliveryReportFilter, sortingField, sortingAscending, validResponses));
		    // Device rows are fetched only for the persons on the current page, which keeps this
		    // query bounded by the page size.
		    PersonDeliveryAudit personDeviceDeliveryAudit = 
		            new PersonDeliveryAudit(
		                    rebEventReportDAO.getPersonDeviceDeliveryAuditData(event.getId(), 
		                            personDeliveryAudit.getPersonIds(), validResponses, notificationStreamFilter));
		    PersonDeliveryPersonMap personMap = 
		            new PersonDeliveryPersonMap(
		                    rebEventReportDAO.getPersonDeviceData(personDeliveryAudit.getPersonIds()));
		            
		    List<PersonDeliveryReportRowDTO> reportRows = 
		            buildReportRows(timeZone, personDeliveryAudit, personDeviceDeliveryAudit, personMap, 
		                    includeBrowserResponse);

		    // The filter echoed back to the client holds the original-case translations, while the
		    // query filter used the lower-cased ones.
		    dto = buildPersonDeliveryReportDTO(reportRows, totalCount, deliveryStatus, 
		        responseWithTranslations, excludeResponded, startIndex, pageSize,
		        sortingField, sortingAscending, notificationStreamFilter, fillCountFilter);
		} else {
		    // No matches yields a default DTO, but it still gets the event identity, status and
		    // translation pass below so the client can show an empty report.
		    dto = new PersonDeliveryReportDTO();
		}
		dto.setEventId(event.getId());
		dto.setEventUuid(new GwtFriendlyUuid(event.getUUID().toString()));
		dto.setEventStatus(event.getStatus());
		dto = buildInternationalizedResponses(event.getId(),locale, dto, siteLanguageCode);
		return dto;
	}

	
	//  Retrieve a list of person ids that match the filtering criteria included in the arguments.
	@Override
	public List<Long> getPersonIdsFromDeliveryReport(long eventId, PersonDeliveryStatus deliveryStatus, String response, 
	        boolean excludeResponded, int startIndex, int pageSize, NotificationStreamFilter notificationStreamFilter, 
	        FillCountFilter fillCountFilter, Long totalCount) {

	    // The caller supplies totalCount, typically from getPersonCountFromDeliveryReport with the
	    // same filter arguments. Null or zero returns an empty list without fetching rows.
	    List<Long> personIds = new ArrayList<Long>();
	    List<String> validResponses = rebEventReportDAO.getEventValidResponses(eventId, true);
	    
        PersonDeliveryReportFilter personDeliveryReportFilter = buildPersonDeliveryReportFilter(eventId, 
                deliveryStatus, response, excludeResponded, notificationStreamFilter, fillCountFilter);

        if (totalCount != null && totalCount > 0) {
	        long startTime = System.currentTimeMillis();
	        // No sort field is given here, and ascending is fixed. Only the person ids of the
	        // returned page are kept; the insertion order of getPersonIds decides the list order.
	        PersonDeliveryAudit personDeliveryAudit = new PersonDeliveryAudit(
	                rebEventReportDAO.getPersonDeliveryAuditData(eventId, startIndex, pageSize, 
	                        personDeliveryReportFilter, null, true, validResponses));
	        personIds = new ArrayList<Long>(personDeliveryAudit.getPersonIds());
	        
	        // Timing covers only the row query and conversion, not building the filter.
	        if (LOGGER.isInfoEnabled()) {
                LOGGER.info("getPersonIdsFromDeliveryReport returns " + personIds.size() + " PersonIds | time elapsed = " + (System.currentTimeMillis() - startTime)+ "ms");
            }
	    } 
        return personIds;
	}
	
	//  Retrieve a count of person ids that match the filtering criteria included in the arguments.
    @Override
    public Long getPersonCountFromDeliveryReport(long eventId, PersonDeliveryStatus deliveryStatus, String response, 
            boolean excludeResponded, NotificationStreamFilter notificationStreamFilter, 
            FillCountFilter fillCountFilter) {

        // Uses the same filter construction as getPersonIdsFromDeliveryReport, so a count taken
        // here matches the ids paged there.
        List<String> validResponses = rebEventReportDAO.getEventValidResponses(eventId, true);
        
        PersonDeliveryReportFilter personDeliveryReportFilter = buildPersonDeliveryReportFilter(eventId, 
                deliveryStatus, response, excludeResponded, notificationStreamFilter, fillCountFilter);

        long startTime = System.currentTimeMillis();
        Long totalCount = rebEventReportDAO.getPersonDeliveryAuditTotalCount(
                eventId, personDeliveryReportFilter, validResponses);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getPersonCountFromDeliveryReport returns " + totalCount + " counts | time elapsed = " + (System.currentTimeMillis() - startTime)+ "ms");
        }
      return totalCount;
    }
    
    /**
     * Lower-cases each translation for case-insensitive matching. The "No Response" sentinel is
     * kept verbatim and null entries pass through as null. For example, ["Yes","Oui","No
     * Response"] becomes ["yes","oui","No Response"].
     */
    private List<String> getLowerCaseResponseWithTranslations(
			List<String> responseWithTranslations) {
		List<String> lowerCaseResponseWithTranslations = new ArrayList<String>();
		for (String responseWithTranslation : responseWithTranslations) {
		    if(!"No Response".equals(responseWithTranslation)) {
		        lowerCaseResponseWithTranslations.add(responseWithTranslation != null ?  responseWithTranslation.toLowerCase() : responseWithTranslation);
		    } else {
		        lowerCaseResponseWithTranslations.add(responseWithTranslation);
		    }
		}
		return lowerCaseResponseWithTranslations;
	}
	
    /**
     * Copies the event's fill-count group ids into the filter only when fill counting is enabled
     * and at least one group exists. In every other case the filter keeps whatever group ids it
     * already had.
     */
    private void populateFillCountFilter(Event event, FillCountFilter fillCountFilter) {
        if (fillCountFilter != null && event != null) {
            if (event.getEventMetadata() != null) {
                RebFillCount rebFillCount = RebFillCountUtil.getFillCountFromEventMetadata(event);
                if (rebFillCount != null && rebFillCount.isEnableFillCountReport()) {
                    Map<Long, FillCountRecipient> groupRecipientsMap = rebFillCount.getGroupFillCountRecipientsMap();
                    if (groupRecipientsMap != null && !groupRecipientsMap.isEmpty()) {
                        // A new HashSet is built from the key set, so the filter does not hold a
                        // view onto the fill-count map.
                        fillCountFilter.setFillCountGroupIds(new HashSet<Long>(groupRecipientsMap.keySet()));
                    }
                    
                }
            }
        }
    }
    
    /**
     * Builds the same query filter as getPersonDeliveryReportDTOForEvent, but it looks the event
     * up by id again to read its fill-count settings.
     */
    private PersonDeliveryReportFilter buildPersonDeliveryReportFilter(long eventId, PersonDeliveryStatus deliveryStatus, 
            String response, boolean excludeResponded, NotificationStreamFilter notificationStreamFilter,
            FillCountFilter fillCountFilter) {
       
        List<String> responseWithTranslations = presentationService.getTextResponseTranslationsByEventId(eventId, response);
        List<String> lowerCaseResponseWithTranslations = getLowerCaseResponseWithTranslations(responseWithTranslations);
        populateFillCountFilter(eventService.getEvent(eventId), fillCountFilter);
          
        PersonDeliveryReportFilter personDeliveryReportFilter = 
                new PersonDeliveryReportFilter(deliveryStatus, lowerCaseResponseWithTranslations, excludeResponded, notificationStreamFilter, fillCountFilter);
        
        return personDeliveryReportFilter;
    }
    
	private PersonDeliveryReportDTO buildPersonDeliveryReportDTO(
			List<PersonDeliveryReportRowDTO> reportRows, long totalCount,
			PersonDeliveryStatus deliveryStatus, List<String> responseWithTranslations,
			boolean excludeResponded, int startIndex, int pageSize,
			PersonDeliveryReportSortableField sortingField, boolean sortingAscending,
			NotificationStreamFilter notificationStreamFilter, FillCountFilter fillCountFilter) {
		
	    // The page number is zero-based integer division. For example, startIndex 50 with pageSize
	    // 25 gives page 2. A non-positive pageSize, such as the -1 used by the convenience
	    // overloads, leaves it at 0 and avoids dividing by zero.
	    long currentPage = 0;
	    if (pageSize > 0) {
	        currentPage = startIndex / pageSize;
	    }
		ReportPage page =  new ReportPage(startIndex, pageSize, currentPage, totalCount);
		
		PersonDeliveryReportFilter filter = 
		        new PersonDeliveryReportFilter(deliveryStatus, responseWithTranslations, excludeResponded, notificationStreamFilter, fillCountFilter);

		SortingInfo sorting = 	new SortingInfo(	sortingField, sortingAscending);		
		return new PersonDeliveryReportDTO(reportRows, page, filter, sorting);
	}
	
	/**
	 * Merges the two audit sets into one row per person. The first pass creates rows and the last
	 * response; the second adds per-device statuses only to rows the first pass created. A
	 * LinkedHashMap keeps rows in the order the DAO returned them, which carries the requested
	 * sort order.
	 */
	private List<PersonDeliveryReportRowDTO> buildReportRows(TimeZone timeZone,
			PersonDeliveryAudit aAudit, PersonDeliveryAudit aDeviceAudit,
			PersonDeliveryPersonMap aPersonMap, boolean includeBrowserResponse) {

		Map<Long,PersonDeliveryReportRowDTO> reportRowMap = new LinkedHashMap<Long,PersonDeliveryReportRowDTO>();
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
		dateFormat.setTimeZone(timeZone);
		
		for (PersonDeliveryAuditData d : aAudit.getData()) {
		    
		    // Persons missing from the person map get no row at all, even though they were counted
		    // in the total.
		    if (aPersonMap.getPersonMap().containsKey(d.getPersonId())) {
		        PersonDeliveryReportRowDTO row = new PersonDeliveryReportRowDTO();
	            reportRowMap.put(d.getPersonId(), row);
	            PersonDeliveryPerson person = aPersonMap.getPersonMap().get(d.getPersonId());
	            row.setPersonId(person.getPersonId());
	            row.setFullName(person.getFullName());
	            row.setUserId(person.getTargetName());
	            
	            // A null delivery status leaves the status and both status times unset on the row.
	            if (d.getDeliveryStatus() != null) {
	            	row.setDeliveryStatus(d.getDeliveryStatus());
	            	row.setDeliveryStatusTime(dateFormat.format(new Date(d.getAuditTime())));
	            	row.setUnformattedDeliveryStatusTime(new Date(d.getAuditTime()));
	            }
	            
	            // The last-response device is resolved only for a positive device id and a
	            // non-empty response. A known device gives its own type; a device id equal to the
	            // person id marks a browser response, or a voice response when it was a call-in.
	            if ( d.getDeviceId() > 0 && !StringUtility.isEmptyString(d.getResponse()) ) {
	                if (person.getDevices().containsKey(d.getDeviceId())) {
    	                PersonDeliveryDevice userDevice = person.getDevices().get(d.getDeviceId());
    	                row.setLastResponseDeviceType(userDevice.getDeviceType());
	                } else if (d.getDeviceId() == d.getPersonId()) {
	                   // A response recorded against the person itself came from the browser or a call-in.
	                   DeviceType deviceType = DeviceType.BROWSER;
	                   Boolean isCallIn = d.isCallIn();
	                   if (isCallIn) {
	                       deviceType = DeviceType.VOICE;
	                   }
	                   row.setLastResponseDeviceType(deviceType);
	                   row.setIsCallIn(isCallIn);
	                }
	                // The response text is recorded even when the device id matches neither a
	                // known device nor the person.
	                row.setLastResponse(d.getResponse());
	            }
		    }
		}
		
		for (PersonDeliveryAuditData d : aDeviceAudit.getData()) {
		    // Device rows for persons without a first-pass row are dropped, so device data never
		    // creates new rows.
		    if (reportRowMap.containsKey(d.getPersonId()) && aPersonMap.getPersonMap().containsKey(d.getPersonId())) {
           
		        PersonDeliveryReportRowDTO row = reportRowMap.get(d.getPersonId());
	            PersonDeliveryPerson person = aPersonMap.getPersonMap().get(d.getPersonId());
		       
		        // Known devices are added with their own name. The browser pseudo-device is added
		        // only when the caller asks for browser responses and the person actually
		        // responded from the browser.
		        if (d.getDeviceId() > 0 &&  person.getDevices().containsKey(d.getDeviceId())) {
		            PersonDeliveryDevice userDevice = person.getDevices().get(d.getDeviceId());
    	            DeviceType deviceType = userDevice.getDeviceType();
    	            row.addUserDevice(deviceType, userDevice.getDeviceName(),
                        new PersonDeliveryDeviceDTO(deviceType, userDevice.getDeviceName(),
                                d.getDeliveryStatus(), dateFormat.format(new Date(d.getAuditTime())),
                                new Date(d.getAuditTime())));
    	        } else if (includeBrowserResponse && d.getDeviceId() == d.getPersonId() 
    	                && PersonDeliveryStatus.RESPONDED.equals(d.getDeliveryStatus())) {
    	            DeviceType deviceType = DeviceType.BROWSER;
    	            // For the browser entry, the device type's name is the key and its description
    	            // is the display name.
    	            row.addUserDevice(deviceType, deviceType.getName(),
                        new PersonDeliveryDeviceDTO(deviceType, deviceType.getDescription(),
                                d.getDeliveryStatus(), dateFormat.format(new Date(d.getAuditTime())),
                                new Date(d.getAuditTime())));
    	        }
		    } 
		}
		
		return new ArrayList<PersonDeliveryReportRowDTO>(reportRowMap.values());
		
	}

	/**
	 * Translates each row's last response into the caller's language, falling back on the site
	 * language code. A null locale passes a null language code to the presentation service.
	 */
	private PersonDeliveryReportDTO buildInternationalizedResponses(
			long eventId, Locale locale, PersonDeliveryReportDTO dto,String siteLanguageCode) {
		
		if((dto!=null) && (dto.getReportRows()!=null)) {
			String languageCode = null;
			if(locale != null){
				languageCode = locale.getLanguage(); 	
			}
			for (PersonDeliveryReportRowDTO d : dto.getReportRows()) {
				if(!StringUtility.isEmptyString(d.getLastResponse())) {
					String internationalizedResponse = getPresentationService().getInternationalizedTextResponse(eventId,d.getLastResponse(),languageCode,siteLanguageCode);
					d.setLastResponse(internationalizedResponse);
				}
			}
		}
		return dto;
	}

	/**
	 * Rebuilds the response label list in translated form. Null or empty labels are left out, and
	 * the "No Response" sentinel is kept untranslated so later checks against that exact string
	 * still work.
	 */
	private TrackingReportDTO buildInternationalizedResponses(
			long eventId, Locale locale, TrackingReportDTO dto,String siteLanguageCode) {
		
		if((dto!=null) && (dto.getEventResponseStatsDTO()!=null)  &&  (dto.getEventResponseStatsDTO().getResponses()!=null)
		        ) {
			String languageCode = null;
			if(locale != null){
				languageCode = locale.getLanguage(); 	
			}
			
			List<String> responses = new ArrayList<String>();
			for (String response : dto.getEventResponseStatsDTO().getResponses()) {
			    if(!StringUtility.isEmptyString(response)) {
			        if ("No Response".equals(response)) {
			            responses.add("No Response");
                    } else {
    					String internationalizedResponse = getPresentationService().getInternationalizedTextResponse(eventId,response,languageCode,siteLanguageCode);
    					responses.add(internationalizedResponse);
			        }
				}
			}
			// The label list is replaced, not edited in place; the count and contribution lists in
			// the same DTO are not touched.
			dto.getEventResponseStatsDTO().setResponses(responses);
		}
		return dto;
	}
	
	@Override
	public EventUserDeliveryStatsDTO getEventUserDeliveryStatsDTO(long eventId) {
        return getEventUserDeliveryStatsDTO(eventId, new NotificationStreamFilter());
    }

    /**
     * The five counts come from one DAO call filtered by the event's valid responses and the
     * stream filter, so they describe the same set of notifications.
     */
    @Override
    public EventUserDeliveryStatsDTO getEventUserDeliveryStatsDTO(long eventId, NotificationStreamFilter notificationStreamFilter ){
        List<String> validResponses = rebEventReportDAO.getEventValidResponses(eventId, true);
        EventPersonDeliveryStats deliveryStats = new EventPersonDeliveryStats(
                rebEventReportDAO.getPersonDeliveryStats(eventId, validResponses, notificationStreamFilter));
        return new EventUserDeliveryStatsDTO(deliveryStats.getUserCount(), deliveryStats.getPendingCount(), 
                deliveryStats.getDeliveredCount(), deliveryStats.getRespondedCount(), deliveryStats.getFailedCount());
    }
    
    private EventTimelineStatsDTO getEventTimelineStatsDTO(TimeZone timeZone, long eventId) throws AlarmPointInvalidDataException {
        
        // Date and time parts are formatted separately in the caller's zone, so the client can
        // show them in separate fields.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        
        EventTimelineStats stats = getRebEventReportDAO().getRebEventTimingStats(eventId);
        
        // The current time is read once, so the "now" string and the elapsed value agree. For
        // example, a start 90,000 ms before now gives an elapsed value of 90000.
        long now = System.currentTimeMillis();
        
        // A missing termination date becomes a null formatted time and a raw value of 0.
        return new EventTimelineStatsDTO(
                stats.getMessageStatus(), 
                dateFormat.format(new Date(stats.getStartTime())),
                timeFormat.format(new Date(stats.getStartTime())),
                dateFormat.format(new Date(stats.getEndTime())),
                timeFormat.format(new Date(stats.getEndTime())),
                String.valueOf(now),
                (stats.getTerminatedDate() == null ? null : timeFormat.format(stats.getTerminatedDate())),
                stats.getStartTime(), stats.getEndTime(),                
                (stats.getTerminatedDate() == null ? 0 : stats.getTerminatedDate()),
                (now - stats.getStartTime()));
        
    }
    
    

    @Override
    public EventResponseStatsDTO getEventResponseStatsDTO(long eventId, long totalExpectedResponses){
    	return getEventResponseStatsDTO(eventId,totalExpectedResponses,new NotificationStreamFilter());
    }    
    
    /**
     * Builds three parallel lists: labels, counts and contributions. Index 0 is always the "No
     * Response" slot with a NEUTRAL contribution; the defined responses follow in the sort order
     * of ResponseDefinedMessage. Response definitions come from the event's RESPONSE_DEFINED audit
     * events.
     */
    @Override
    public EventResponseStatsDTO getEventResponseStatsDTO(long eventId, long totalExpectedResponses,
            NotificationStreamFilter notificationStreamFilter) {
        
        Collection<AlarmPointAuditEvent> responseDefinedAuditEvents = getRebEventReportDAO().getAuditEventsByType(
                eventId, AlarmPointAuditEventType.RESPONSE_DEFINED);

        List<String> textResponses = new ArrayList<String>(responseDefinedAuditEvents.size());
        List<ResponseDefinedMessage> sortedResponseDefinitions = new ArrayList<ResponseDefinedMessage>(
                responseDefinedAuditEvents.size());
        for (AlarmPointAuditEvent ae : responseDefinedAuditEvents) {
            ResponseDefinedMessage responseMessage = new ResponseDefinedMessage(ae.getTokenMessage());
            sortedResponseDefinitions.add(responseMessage);
            // Texts are lower-cased for the count query, and the lookup below lower-cases again,
            // so matching ignores case while the labels keep their defined spelling.
            textResponses.add(responseMessage.getTextResponse().toLowerCase());
        }
        Collections.sort(sortedResponseDefinitions);
        
        Map<String, Long> personResponseCounts = getRebEventReportDAO().getPersonResponseCounts(eventId, textResponses, notificationStreamFilter);

        // The capacity is one more than the number of definitions, to hold the leading "No
        // Response" slot.
        List<String> responses = new ArrayList<String>(responseDefinedAuditEvents.size() + 1);
        List<Long> counts = new ArrayList<Long>(responseDefinedAuditEvents.size() + 1);
        List<String> contribution = new ArrayList<String>(responseDefinedAuditEvents.size() + 1);
        responses.add("No Response");
        counts.add(0L);
        contribution.add(Contribution.NEUTRAL.toString());
        long totalRecognizedResponses = 0;
        for (ResponseDefinedMessage responseDefinition : sortedResponseDefinitions) {
            responses.add(responseDefinition.getTextResponse());
            // A defined response that nobody chose has no map entry and counts as 0.
            Long count = personResponseCounts.get(responseDefinition.getTextResponse().toLowerCase());
            if (count == null) {
                count = 0L;
            }
            counts.add(count);
            totalRecognizedResponses += count;
            contribution.add(responseDefinition.getContribution());
        }
        // Everyone expected to respond who gave no recognized response counts as "No Response".
        counts.set(0, totalExpectedResponses - totalRecognizedResponses);
        return new EventResponseStatsDTO(responses, counts, contribution);
    }

	@Override
	public List<ResponseCountData> getResponseCountSubTotal(long eventId) {
		return rebEventReportDAO.getResponseCountSubTotal(eventId);
	}    	
    
    
    
	@Override
    public FillCountReport getFillCountReport(GwtFriendlyUuid uuid, long orgId) {
        Event event = eventService.getEventByUuid(UUID.fromString(uuid.getUuid()), orgId);
        return getFillCountReportDetails(event);
    }
	
	@Override
    public FillCountReport getFillCountReport(long eventId) {
        Event event = eventService.getEvent(eventId);
        return getFillCountReportDetails(event);
    }
	
	/**
	 * Returns a default report when the event is null, has no metadata, or has fill counting
	 * disabled. Otherwise it builds one entry per fill-count group plus a general entry appended
	 * last. It then adds accepted and rejected response subtotals to those entries and finally
	 * marks groups that the last fill-count response delinked.
	 */
	private FillCountReport getFillCountReportDetails(Event event) {
	    FillCountReport fillCountReport = new FillCountReport();
	    if (event != null && event.getEventMetadata() != null) {
	        // Termination is read once and copied onto every entry, so all entries agree on the
	        // event state.
	        boolean eventTerminated = event.isTerminated();
	        
	        RebFillCount rebFillCount = RebFillCountUtil.getFillCountFromEventMetadata(event);
	        if (rebFillCount != null && rebFillCount.isEnableFillCountReport()) {
	            fillCountReport.setEnableFillCountReport(rebFillCount.isEnableFillCountReport());
	            
	            List<RecipientCountData> recipientCounts = new ArrayList<RecipientCountData>();
	            Map<Long,RecipientCountData> recipientCountMap = new HashMap<Long,RecipientCountData>();
	            RecipientCountData generalRecipientCount = new RecipientCountData();
	            generalRecipientCount.setFillCount(rebFillCount.getGeneralFillCount());
	            generalRecipientCount.setTotalRecipientCount(rebFillCount.getTotalGeneralRecipientCount());
	            generalRecipientCount.setEventTerminated(eventTerminated);
	            Set<FillCountRecipient> groupFillCountRecipients = rebFillCount.getGroupFillCountRecipients();
	            for (FillCountRecipient r : groupFillCountRecipients) {
	                RecipientCountData recipientCount = new RecipientCountData();
	                recipientCount.setRecipientId(r.getRecipientId());
	                recipientCount.setRecipientName(r.getTargetName());
	                recipientCount.setFillCount(r.getFillCount());
	                recipientCount.setTotalRecipientCount(r.getRecipientCount());
	                recipientCount.setEventTerminated(eventTerminated);
	                recipientCounts.add(recipientCount);
	                
	                // Entries are indexed by recipient id so the subtotals below can be routed to
	                // their group in constant time.
	                recipientCountMap.put(r.getRecipientId(), recipientCount);
	            }
	            
	            recipientCounts.add(generalRecipientCount);
	            
	            List<ResponseCountData> responseCounts = getResponseCountSubTotal(event.getId());
	            // A subtotal with a target recipient goes to that group and is ignored if the
	            // group is not a fill-count group. A subtotal without a target goes to the general
	            // entry. Rows whose count flag is set are accepted responses; the rest are
	            // rejected.
	            for (ResponseCountData r : responseCounts) {
	                if (r.getTargetRecipientId() != null) {
	                    if (recipientCountMap.containsKey(r.getTargetRecipientId())) {
	                        
	                        RecipientCountData recipientCount = recipientCountMap.get(r.getTargetRecipientId());
	                        if (r.getCountResponse()) {
	                            recipientCount.addAcceptedResponse(r.getCount());
	                        } else {
	                            recipientCount.addRejectedResponse(r.getCount());
	                        }
	                    }
	                } else {
	                    if (r.getCountResponse()) {
	                        generalRecipientCount.addAcceptedResponse(r.getCount());
	                    } else {
	                        generalRecipientCount.addRejectedResponse(r.getCount());
	                    }
	                }
	                
	            }
	            
	            // Only the most recent fill-count response message decides which groups are shown
	            // as delinked; without one, no entry's delinked flag is set.
	            RebResponseActionMessage responseMessage = auditService.getLastRebFillCountResponseMessage(event.getId());
	            if (responseMessage != null && responseMessage.getFillCount() != null) {
	                Set<Long> delinkedGroupIds = responseMessage.getFillCount().getDelinkedGroupIds();
	                if (delinkedGroupIds != null && !delinkedGroupIds.isEmpty()) {
	                    for (RecipientCountData r : recipientCounts) {
	                        // Only entries whose recipient id is set are checked against the
	                        // delinked ids; membership is decided by the person service, not by
	                        // comparing ids here.
	                        if (r.getRecipientId() != null) {
	                            boolean delinked = personService.containsRecipientId(
	                                    new ArrayList<Long>(delinkedGroupIds), r.getRecipientId());
	                            r.setDelinked(delinked);
	                        }
	                    }
	                }
	            }
	            
	            // The recipient list is attached only when fill counting is enabled, so a disabled
	            // report carries no entries.
	            fillCountReport.setRecipientCounts(recipientCounts);
	        }
	    }
	    
	    return fillCountReport;
	}
    
   
    
    /**
     * Setter-injected collaborators; the report methods use these fields directly and do not check
     * them for null.
     */
    public TrackingReportDAO getRebEventReportDAO() {
        return rebEventReportDAO;
    }

    public void setRebEventReportDAO(TrackingReportDAO reportDAO) {
        this.rebEventReportDAO = reportDAO;
    }
    
    /**
     * Unlike the other accessors, this getter is private, so the event service can be set from
     * outside but not read.
     */
    private EventService getEventService() {
        return eventService;
    }

    public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }

	public PresentationService getPresentationService() {
		return presentationService;
	}


	public void setPresentationService(PresentationService presentationService) {
		this.presentationService = presentationService;
	}

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

	public PersonService getPersonService() {
		return personService;
	}

	public void setPersonService(PersonService personService) {
		this.personService = personService;
	}



}
