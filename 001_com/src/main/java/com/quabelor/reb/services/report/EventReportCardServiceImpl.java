/*
 * Assembles an event's report card from tracking-report queries, a company constant, the event
 * record and audit messages. getEventReportCardDTO drives it: delivery details are built first,
 * then the event's valid responses feed one person-delivery-stats object, which is reused for both
 * the person totals and the pass result, and per-device totals come last. The device-failure
 * methods turn failure audit rows into detail objects and collect the distinct default devices and
 * default email addresses. The collaborators are injected through setters, and a method's
 * collaborators must be set before it is called, since nothing here checks them for null.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.audit.messages.RebResponseActionMessage;
import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.panel.RebFillCount;
import com.quabelor.reb.client.panel.RebFillCountTracking;
import com.quabelor.reb.client.reporting.EventPersonDeliveryStats;
import com.quabelor.reb.client.reporting.NotificationStreamFilter;
import com.quabelor.reb.client.reporting.eventreportcard.DeviceFailureAuditData;
import com.quabelor.reb.client.reporting.eventreportcard.DeviceFailureDTO;
import com.quabelor.reb.client.reporting.eventreportcard.DeviceFailureDetailsDTO;
import com.quabelor.reb.client.reporting.eventreportcard.DeviceTotalAuditData;
import com.quabelor.reb.client.reporting.eventreportcard.DeviceTotalDTO;
import com.quabelor.reb.client.reporting.eventreportcard.EventDeliveryDetailsAuditData;
import com.quabelor.reb.client.reporting.eventreportcard.EventDeliveryDetailsDTO;
import com.quabelor.reb.client.reporting.eventreportcard.EventDeliveryResultDTO;
import com.quabelor.reb.client.reporting.eventreportcard.EventReportCardDTO;
import com.quabelor.reb.client.reporting.eventreportcard.PersonTotalDTO;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.services.deploy.RebFillCountUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class EventReportCardServiceImpl implements EventReportCardService {
    private CompanyConstantService companyConstantService;
    private EventService eventService;
    private AuditService auditService;
    private TrackingReportDAO trackingReportDAO;

    @Override
    public EventReportCardDTO getEventReportCardDTO(TimeZone timeZone, Locale locale, long eventId, long orgId) {
        EventReportCardDTO eventReportCardDTO = new EventReportCardDTO();
        eventReportCardDTO.setEventDeliveryDetailsDTO(buildEventDeliveryDetailsDTO(timeZone, locale, eventId, orgId));

        // The valid-response list is fetched once and handed to the stats query with a
        // default-constructed NotificationStreamFilter.
        List<String> validResponses = trackingReportDAO.getEventValidResponses(eventId, true);

        EventPersonDeliveryStats deliveryStats = new EventPersonDeliveryStats(
                trackingReportDAO.getPersonDeliveryStats(eventId, validResponses, new NotificationStreamFilter()));

        // The PersonTotalDTO constructor takes its counts in the order responded, delivered,
        // pending, failed, so reordering these arguments would silently swap the totals.
        eventReportCardDTO.setPersonTotalDTO(new PersonTotalDTO(deliveryStats.getRespondedCount(),
                deliveryStats.getDeliveredCount(), deliveryStats.getPendingCount(), deliveryStats.getFailedCount()));

        // The same stats object feeds the result, so the person totals and the pass result are
        // computed from identical counts.
        eventReportCardDTO.setEventDeliveryResultDTO(buildEventDeliveryResultDTO(eventId, deliveryStats, orgId));

        eventReportCardDTO.setDeviceTotalDTO(buildDeviceTotalDTO(eventId));

        return eventReportCardDTO;
    }

    @Override
    public DeviceFailureDTO getDeviceFailureDTO(long eventId) {
        DeviceFailureDTO deviceFailureDTO = new DeviceFailureDTO();
        // The sets drop duplicates, so a default device named on several failure rows appears
        // once. A device counts as an email when its default type matches EMAIL ignoring case, so
        // "email" and "Email" both qualify.
        List<DeviceFailureDetailsDTO> details = getDeviceFailureDetailsDTO(eventId);
        Set<String> defaultEmails = new HashSet<>();
        Set<String> defaultDevices = new HashSet<>();
        for (DeviceFailureDetailsDTO d : details) {
            defaultDevices.add(d.getDefaultDeviceDetails());
            if (DeviceType.EMAIL.name().equalsIgnoreCase(d.getDefaultDeviceType())) {
                defaultEmails.add(d.getDefaultDeviceDetails());
            }
        }
        deviceFailureDTO.setDeviceFailureDetails(details);
        deviceFailureDTO.setDeviceFailureDefaultEmails(defaultEmails);
        deviceFailureDTO.setDeviceFailureDefaultDevices(defaultDevices);
        return deviceFailureDTO;

    }

    @Override
    public List<DeviceFailureDetailsDTO> getDeviceFailureDetailsDTO(long eventId) {
        List<DeviceFailureDetailsDTO> deviceFailureDetails = new ArrayList<>();
        List<DeviceFailureAuditData> auditData = trackingReportDAO.getDeviceFailureAuditData(eventId);
        // A null or empty audit result yields an empty list, never null. Each row is copied field
        // by field in the DTO constructor's argument order.
        if (auditData != null && !auditData.isEmpty()) {
            for (DeviceFailureAuditData d : auditData) {
                deviceFailureDetails.add(new DeviceFailureDetailsDTO(d.getTargetName(), d.getDefaultDeviceType(), d
                        .getDefaultDeviceName(), d.getDefaultDeviceDetails(), d.getFailureDeviceType(), d
                        .getFailureDeviceName(), d.getFailureDeviceDetails()));
            }
        }

        return deviceFailureDetails;
    }

    @Override
    public boolean hasFailedDevices(long eventId) {
        // A null count from the DAO is treated the same as zero, so the result is false.
        Long failedCount = trackingReportDAO.getFailedDeviceCount(eventId);
        return failedCount != null && failedCount > 0;
    }

    private DeviceTotalDTO buildDeviceTotalDTO(long eventId) {
        DeviceTotalDTO deviceTotalDTO = new DeviceTotalDTO();
        List<DeviceTotalAuditData> deviceTotalData = trackingReportDAO.getTotalDeviceCountGroupByName(eventId);
        if (deviceTotalData != null && !deviceTotalData.isEmpty()) {
            for (DeviceTotalAuditData d : deviceTotalData) {
                deviceTotalDTO.addDeviceTotals(d.getDeviceName(), d.getCount());
            }
        }
        // This runs only after every total has been added, and it also runs when no rows came
        // back.
        deviceTotalDTO.populateDeviceTotalPercentage();
        return deviceTotalDTO;
    }

    private EventDeliveryResultDTO buildEventDeliveryResultDTO(long eventId,
            EventPersonDeliveryStats deliveryStats, long orgId) {
        EventDeliveryResultDTO eventDeliveryResultDTO = null;

        // The pass threshold starts at 100 and is replaced only by a parseable company constant.
        // For example, "85.5" gives 85.5, "-10" is clamped to 0, and "abc" hits the
        // NumberFormatException and leaves 100. Values above 100 are not capped.
        float percentageRequiredForPass = PERCENTAGE_REQUIRED_FOR_PASS_DEFAULT;
        CompanyConstant percentage = companyConstantService.getCompanyConstant(orgId,
                ConstantKey.REPORT_CARD_PASS_PERCENT);

        if (percentage != null && percentage.getValue() != null) {
            try {
                float passPercentage = Float.parseFloat(percentage.getValue());
                if (passPercentage >= 0) {
                    percentageRequiredForPass = passPercentage;
                } else {
                    percentageRequiredForPass = 0.0f;
                }

            } catch (NumberFormatException e) {

            }

        }
        // If the event is not found, it counts as not concluded, and the fill-count step below
        // does nothing because it ignores a null event.
        boolean eventConcluded = false;
        Event event = eventService.getEvent(eventId);
        if (event != null) {
            eventConcluded = event.isTerminated();
        }

        // Delivered and responded recipients are summed into one count. For example, 40 delivered
        // and 10 responded pass 50, alongside the failed count and the user count.
        eventDeliveryResultDTO = new EventDeliveryResultDTO(percentageRequiredForPass,
                deliveryStats.getDeliveredCount() + deliveryStats.getRespondedCount(), deliveryStats.getFailedCount(),
                deliveryStats.getUserCount(), eventConcluded);

        // populate fill count data
        populateFillCountData(event, eventDeliveryResultDTO);

        return eventDeliveryResultDTO;
    }

    /**
     * The fill-count fields are set only when the event metadata holds a fill count with its
     * report enabled. Otherwise the DTO keeps its defaults.
     */
    private void populateFillCountData(Event event, EventDeliveryResultDTO dto) {
        if (event != null && dto != null) {
            RebFillCount rebFillCount = RebFillCountUtil.getFillCountFromEventMetadata(event);
            if (rebFillCount != null && rebFillCount.isEnableFillCountReport()) {
                dto.setEnableFillCountReport(rebFillCount.isEnableFillCountReport());
                dto.setGeneralFillCount(rebFillCount.getGeneralFillCount());

                // Both maps are keyed by recipient id. If two recipients share an id, the later
                // one's count and name overwrite the earlier one's.
                if (rebFillCount.getGroupFillCountRecipients() != null) {
                    Map<Long, Integer> groupFillCounts = new HashMap<Long, Integer>();
                    Map<Long, String> groupNames = new HashMap<Long, String>();
                    for (FillCountRecipient r : rebFillCount.getGroupFillCountRecipients()) {
                        groupFillCounts.put(r.getRecipientId(), r.getFillCount());
                        groupNames.put(r.getRecipientId(), r.getTargetName());
                    }
                    dto.setGroupFillCounts(groupFillCounts);
                    dto.setGroupNames(groupNames);
                }

                RebFillCountTracking fillCountTracking = null;
                // Get fill count tracking object from the last audit message, otherwise derive it from the event's fill count
                RebResponseActionMessage message = auditService.getLastRebFillCountResponseMessage(event.getId());
                // A message whose fill count is null is handled the same as having no message.
                if (message != null && message.getFillCount() != null) {
                    fillCountTracking = message.getFillCount();
                } else {
                    fillCountTracking = RebFillCountUtil.mapToFillCountTracking(rebFillCount);
                }

                // If neither source yields tracking data, fillCountMet is left unset.
                if (fillCountTracking != null) {
                    dto.setFillCountMet(fillCountTracking.isFillCountMet());
                }
            }
        }
    }

    private EventDeliveryDetailsDTO buildEventDeliveryDetailsDTO(TimeZone timeZone, Locale locale, long eventId,
            long orgId) {
        EventDeliveryDetailsDTO eventDeliveryDetailsDTO = null;
        EventDeliveryDetailsAuditData eventDeliveryDetails = trackingReportDAO.getEventDeliveryDetails(eventId, orgId);
        if (eventDeliveryDetails != null) {

            StringBuilder initiatorName = new StringBuilder();
            // The name is the first name, a space and the last name. If the first name is empty,
            // the target name is used instead, and if both are empty the name is an empty string.
            if (!ValidationHelper.isEmpty(eventDeliveryDetails.getInitiatorFirstName())) {
                initiatorName.append(eventDeliveryDetails.getInitiatorFirstName()).append(" ").append(
                        eventDeliveryDetails.getInitiatorLastName());
            } else if (!ValidationHelper.isEmpty(eventDeliveryDetails.getInitiatorTargetName())) {
                initiatorName.append(eventDeliveryDetails.getInitiatorTargetName());
            }

            // populate start date and start time
            Date startDateTime = eventDeliveryDetails.getCreationTime();
            String startDate = "";
            String starttime = "";
            // use UTC time as default
            String loginUserTimeZoneId = TimeZone.getTimeZone("UTC").getID();

            if (startDateTime != null) {
                // The date and time are formatted in the caller's locale, and in the caller's zone
                // when one is given.
                SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, locale);
                SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT, locale);

                if (timeZone != null) {
                    dateFormat.setTimeZone(timeZone);
                    timeFormat.setTimeZone(timeZone);

                    loginUserTimeZoneId = timeZone.getID();
                }

                startDate = dateFormat.format(startDateTime);
                starttime = timeFormat.format(startDateTime);
            }

            long durationInMinutes = 0;
            // The duration is stored in seconds and converted to whole minutes by integer
            // division, so "3600" gives 60 and "90" gives 1. If rebDuration is not a positive
            // integer, the advance-messaging duration is used, and if that is null the duration is
            // 0.
            if (ValidationHelper.isPositiveInteger(eventDeliveryDetails.getRebDuration())) {
                durationInMinutes = Long.parseLong(eventDeliveryDetails.getRebDuration()) / SECONDS_IN_MINUTE;
            } else if (eventDeliveryDetails.getAdvanceMessagingDuration() != null) {
                durationInMinutes = eventDeliveryDetails.getAdvanceMessagingDuration() / SECONDS_IN_MINUTE;
            }

            long timeElapsedInMinutes = 0;
            if (eventDeliveryDetails.getCreationTime() != null) {
                // The elapsed time is capped at the duration. For example, an event started 120
                // minutes ago with a 60-minute duration reports 60, and with a duration of 0 it
                // reports 0.
                timeElapsedInMinutes = (System.currentTimeMillis() - eventDeliveryDetails.getCreationTime().getTime())
                        / MILLI_SECONDS_IN_MINUTE;
                timeElapsedInMinutes = timeElapsedInMinutes < durationInMinutes ? timeElapsedInMinutes
                        : durationInMinutes;
            }

            Date lastDeviceContactTime = trackingReportDAO.getLastDeviceContactTime(eventId);
            // The value -1 means there is no last contact time or no start time. Otherwise it is
            // the minutes from the start to the last device contact, capped at the duration.
            long deliveryTimeTakenInMinutes = -1;
            if (lastDeviceContactTime != null && eventDeliveryDetails.getCreationTime() != null) {
                deliveryTimeTakenInMinutes = (lastDeviceContactTime.getTime() - eventDeliveryDetails.getCreationTime()
                        .getTime()) / MILLI_SECONDS_IN_MINUTE;
                deliveryTimeTakenInMinutes = Math.min(deliveryTimeTakenInMinutes, durationInMinutes);
            }

            eventDeliveryDetailsDTO = new EventDeliveryDetailsDTO(loginUserTimeZoneId, initiatorName.toString(),
                    startDateTime, startDate, starttime, timeElapsedInMinutes, durationInMinutes,
                    deliveryTimeTakenInMinutes);
        } else {
            // When no delivery details exist, a default DTO is returned rather than null.
            eventDeliveryDetailsDTO = new EventDeliveryDetailsDTO();
        }

        return eventDeliveryDetailsDTO;
    }

    /**
     * These setters are the only place the collaborator fields are assigned.
     */
    public void setTrackingReportDAO(TrackingReportDAO trackingReportDAO) {
        this.trackingReportDAO = trackingReportDAO;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

}
