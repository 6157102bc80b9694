package com.quabelor.reb.services.report;

import com.quabelor.reb.client.reporting.eventreportcard.DeviceFailureDTO;
import com.quabelor.reb.client.reporting.eventreportcard.DeviceFailureDetailsDTO;
import com.quabelor.reb.client.reporting.eventreportcard.EventReportCardDTO;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Report card queries keyed by event id; every method works on a single event.
 */
public interface EventReportCardService {
    /**
     * format of date. should be 'MMMM dd, yyyy' e.g. June 08, 2018
     */
    String DATE_FORMAT = "MMMM dd, yyyy";

    /**
     * format of time. should be 'HH:mm' e.g. 13:05
     */
    String TIME_FORMAT = "HH:mm";

    /**
     * Used to turn millisecond timestamp differences into whole minutes, e.g. 150000 ms / 60000 =
     * 2 minutes.
     */
    int MILLI_SECONDS_IN_MINUTE = 60 * 1000;

    /**
     * Durations are stored in seconds, so 900 / 60 = 15 minutes; remainders are dropped.
     */
    int SECONDS_IN_MINUTE = 60;

    /**
     * company constant for percentage required for pass.
     */
    String PERCENTAGE_REQUIRED_FOR_PASS_DELIVERY_COMPANY_CONSTANT = "REPORT_CARD_PASS_PERCENT";

    /**
     * percentage required for pass.
     */
    float PERCENTAGE_REQUIRED_FOR_PASS_DEFAULT = 100.0f;

    /**
     * Builds the full report card, dates shown in the given time zone and locale.
     */
    public abstract EventReportCardDTO getEventReportCardDTO(TimeZone timeZone, Locale locale, long eventId, long orgId);

    public abstract DeviceFailureDTO getDeviceFailureDTO(long eventId);

    public abstract List<DeviceFailureDetailsDTO> getDeviceFailureDetailsDTO(long eventId);

    public abstract boolean hasFailedDevices(long eventId);
}
