/*
 * Declares the contract for a live-notifications report: a report holding rows, a row hierarchy in
 * which each delivery stage adds its own fields, and per-view column enums for sorting and
 * filtering. Pending, delivered and failed rows extend the base row directly. Responded rows
 * extend delivered rows, and the all-stages row extends responded rows and adds a failure date.
 */
package com.quabelor.reb.client.reporting.livenotifications;

import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;

import java.util.Date;

public interface LiveNotificationsReportDTO extends NotificationsReportDTO {
    interface Row extends NotificationsReportDTO.Row {
        String getDeviceName();

        String getEventDomain();
    }

    interface PendingRow extends Row {
        long getElapsedTime();
    }

    interface DeliveredRow extends Row {
        Date getDeliveredTime();
    }

    /**
     * A responded row is also a delivered row, so code that reads delivery dates accepts it as it
     * is.
     */
    interface RespondedRow extends DeliveredRow {
        Date getResponseTime();

        String getResponse();

        void setResponse(String response);
    }

    /**
     * Declares its own getFailedTime instead of extending FailedRow, so an AllRow is not accepted
     * where a FailedRow is required.
     */
    interface AllRow extends RespondedRow {
        Date getFailedTime();
    }

    interface FailedRow extends Row {
        Date getFailedTime();
    }

    interface ExportRow extends Row {
        String getIncidentId();

        /**
         * Redeclared from the inherited row contract; the annotation makes compilation fail if
         * that parent stops declaring it.
         */
        @Override
        String getCompanyName();

        String getFirstName();

        String getLastName();

        String getTargetName();

        Date getCreationTime();

        String getSender();

        String getStatus();

        Date getRespondedTime();

        String getResponse();

        Date getDeliveredTime();

        String getSubscriptionName();

        String getSubscriptionDomain();

        String getTokens();

        /**
         * Response and status have setters in the interface, so code holding only an ExportRow can
         * replace them after the row is filled.
         */
        void setResponse(String response);

        void setStatus(String status);
    }

    /**
     * Each sort enum lists the columns of one view; the first eight constants repeat by name in
     * all five, and only the trailing time and response columns differ.
     */
    enum PendingNotificationsColumn implements NotificationSortColumn {
        NOTIFICATION_ID,
        COMPANY_NAME,
        USER_NAME,
        EVENT_ID,
        EVENT_UUID,
        EVENT_DOMAIN,
        DEVICE_NAME,
        DEVICE_TYPE,
        ELAPSED_SECONDS

    }

    enum DeliveredNotificationsColumn implements NotificationSortColumn {
        NOTIFICATION_ID,
        COMPANY_NAME,
        USER_NAME,
        EVENT_ID,
        EVENT_UUID,
        EVENT_DOMAIN,
        DEVICE_NAME,
        DEVICE_TYPE,
        DELIVERED_TIME
    }

    enum RespondedNotificationsColumn implements NotificationSortColumn {
        NOTIFICATION_ID,
        COMPANY_NAME,
        USER_NAME,
        EVENT_ID,
        EVENT_UUID,
        EVENT_DOMAIN,
        DEVICE_NAME,
        DEVICE_TYPE,
        DELIVERED_TIME,
        RESPONSE_TIME,
        RESPONSE
    }

    enum FailedNotificationsColumn implements NotificationSortColumn {
        NOTIFICATION_ID,
        COMPANY_NAME,
        USER_NAME,
        EVENT_ID,
        EVENT_UUID,
        EVENT_DOMAIN,
        DEVICE_NAME,
        DEVICE_TYPE,
        FAILED_TIME
    }

    enum TotalNotificationsColumn implements NotificationSortColumn {
        NOTIFICATION_ID,
        COMPANY_NAME,
        USER_NAME,
        EVENT_ID,
        EVENT_UUID,
        EVENT_DOMAIN,
        DEVICE_NAME,
        DEVICE_TYPE,
        DELIVERY_TIME,
        RESPONSE_TIME,
        RESPONSE,
        FAILED_TIME
    }

    /**
     * Filter columns stand apart from the sort enums and do not implement NotificationSortColumn.
     */
    enum FilterColumn {EVENT_DOMAIN, DEVICE_TYPE, NOTIFICATION_ID}
}
