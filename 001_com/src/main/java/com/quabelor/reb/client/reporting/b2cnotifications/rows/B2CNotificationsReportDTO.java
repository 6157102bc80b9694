/*
 * Defines the contract for a B2C notifications report result and for the shapes of its rows.
 * Nested enums list the columns of each report view: total, pending, delivered, responded and
 * failed. Each view has a Sys variant that adds a leading COMPANY_NAME column, and every column is
 * paired with the notification attribute that serves as its sort key. Besides the rows inherited
 * from NotificationsReportDTO, a report carries a command UUID and a cancelled flag. The row
 * interfaces build on each other: Row adds engine, form and org id, the status-specific rows add
 * times and responses, and ExportRow extends AllRow with export fields and a protocol setter.
 */
package com.quabelor.reb.client.reporting.b2cnotifications.rows;

import com.quabelor.reb.client.event.B2CNotificationAttribute;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;
import com.quabelor.reb.client.reporting.b2cnotifications.B2CNotificationSortColumn;

import java.util.Date;
import java.util.EnumSet;

public interface B2CNotificationsReportDTO extends NotificationsReportDTO {
    /**
     * Declaration order matters here, because getAllUIColumns selects a contiguous range of
     * ordinals; EVENT_CREATE_TIME sits after RESPONSE, so it falls outside that range.
     */
    public enum TotalNotificationsColumn implements B2CNotificationSortColumn {
        /**
         * Column labels and sort attributes differ: user name is keyed on DEVICE_PIN, engine on
         * APPLICATION_NAME and form on MESSAGE_PANEL_NAME.
         */
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME), 
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        DELIVERY_TIME(B2CNotificationAttribute.DELIVERY_TIMESTAMP), 
        RESPONSE_TIME(B2CNotificationAttribute.RESPONDED_TIMESTAMP),
        RESPONSE(B2CNotificationAttribute.RESPONSE),        
        EVENT_CREATE_TIME(B2CNotificationAttribute.EVENT_CREATION_TIMESTAMP);

        /**
         * EnumSet.range includes both ends and follows declaration order, so with the current
         * order it returns eight of the nine constants. A constant inserted between USER_NAME and
         * RESPONSE joins the set, while one added after RESPONSE is left out.
         */
        static public EnumSet<TotalNotificationsColumn> getAllUIColumns() {
            return EnumSet.range(USER_NAME, RESPONSE);
        }

        /**
         * Fixed for each constant when it is declared, and returned as the sort attribute by
         * getNotificationAttribute.
         */
        private final B2CNotificationAttribute attribute;

        private TotalNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }
        
        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }

    /**
     * The total view's columns minus EVENT_CREATE_TIME, with COMPANY_NAME first and keyed on
     * ORG_ID; this enum has no getAllUIColumns.
     */
    public enum SysTotalNotificationsColumn implements B2CNotificationSortColumn {
        COMPANY_NAME(B2CNotificationAttribute.ORG_ID),
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME), 
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        DELIVERY_TIME(B2CNotificationAttribute.DELIVERY_TIMESTAMP), 
        RESPONSE_TIME(B2CNotificationAttribute.RESPONDED_TIMESTAMP), 
        RESPONSE(B2CNotificationAttribute.RESPONSE);

        private final B2CNotificationAttribute attribute;

        private SysTotalNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }

    /**
     * The pending view ends with elapsed time in place of delivery and response times, which
     * matches PendingRow.getElapsedTime.
     */
    public enum PendingNotificationsColumn implements B2CNotificationSortColumn {
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME), 
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        ELAPSED_SECONDS(B2CNotificationAttribute.ELAPSED_TIME);

        private final B2CNotificationAttribute attribute;

        private PendingNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }

    /**
     * The pending columns with COMPANY_NAME, keyed on ORG_ID, placed first.
     */
    public enum SysPendingNotificationsColumn implements B2CNotificationSortColumn {
        COMPANY_NAME(B2CNotificationAttribute.ORG_ID),
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME), 
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        ELAPSED_SECONDS(B2CNotificationAttribute.ELAPSED_TIME);

        private final B2CNotificationAttribute attribute;

        private SysPendingNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }

    /**
     * The delivered view ends with the delivery timestamp, which matches
     * DeliveredRow.getDeliveryTime.
     */
    public enum DeliveredNotificationsColumn implements B2CNotificationSortColumn {
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME), 
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        DELIVERY_TIME(B2CNotificationAttribute.DELIVERY_TIMESTAMP);

        private final B2CNotificationAttribute attribute;

        private DeliveredNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }
    
    /**
     * The delivered columns with COMPANY_NAME placed first.
     */
    public enum SysDeliveredNotificationsColumn implements B2CNotificationSortColumn {
        COMPANY_NAME(B2CNotificationAttribute.ORG_ID),
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME), 
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        DELIVERY_TIME(B2CNotificationAttribute.DELIVERY_TIMESTAMP);

        private final B2CNotificationAttribute attribute;

        private SysDeliveredNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }

    /**
     * Adds response time and response after delivery time, which matches the getters of
     * RespondedRow.
     */
    public enum RespondedNotificationsColumn implements B2CNotificationSortColumn {
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME), 
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        DELIVERY_TIME(B2CNotificationAttribute.DELIVERY_TIMESTAMP), 
        RESPONSE_TIME(B2CNotificationAttribute.RESPONDED_TIMESTAMP), 
        RESPONSE(B2CNotificationAttribute.RESPONSE);

        private final B2CNotificationAttribute attribute;

        private RespondedNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }
        
        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }

    /**
     * The responded columns with COMPANY_NAME placed first.
     */
    public enum SysRespondedNotificationsColumn implements B2CNotificationSortColumn {
        COMPANY_NAME(B2CNotificationAttribute.ORG_ID),
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME), 
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        DELIVERY_TIME(B2CNotificationAttribute.DELIVERY_TIMESTAMP), 
        RESPONSE_TIME(B2CNotificationAttribute.RESPONDED_TIMESTAMP), 
        RESPONSE(B2CNotificationAttribute.RESPONSE);

        private final B2CNotificationAttribute attribute;

        private SysRespondedNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }

    /**
     * FAILED_TIME sorts on AUDIT_TIMESTAMP, and FailedRow exposes this value as getFailedTime.
     */
    public enum FailedNotificationsColumn implements B2CNotificationSortColumn {
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME),
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        FAILED_TIME(B2CNotificationAttribute.AUDIT_TIMESTAMP); 

        private final B2CNotificationAttribute attribute;

        private FailedNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }
        
        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }

    /**
     * The failed columns with COMPANY_NAME placed first.
     */
    public enum SysFailedNotificationsColumn implements B2CNotificationSortColumn {
        COMPANY_NAME(B2CNotificationAttribute.ORG_ID),
        USER_NAME(B2CNotificationAttribute.DEVICE_PIN), 
        EVENT_ID(B2CNotificationAttribute.EVENT_ID), 
        ENGINE(B2CNotificationAttribute.APPLICATION_NAME),
        FORM(B2CNotificationAttribute.MESSAGE_PANEL_NAME),
        DEVICE_TYPE(B2CNotificationAttribute.DEVICE_TYPE),
        FAILED_TIME(B2CNotificationAttribute.AUDIT_TIMESTAMP); 

        private final B2CNotificationAttribute attribute;

        private SysFailedNotificationsColumn(B2CNotificationAttribute attribute) {
            this.attribute = attribute;
        }
        
        @Override
        public B2CNotificationAttribute getNotificationAttribute() {
            return attribute;
        }
    }
    
    /**
     * The implementation's cancelled result has no rows and a count of zero, so isCancelled is
     * what tells a cancelled run apart from an empty one.
     */
    public String getCmdUUID();
    
    public boolean isCancelled();
    
    public interface Row extends NotificationsReportDTO.Row {
        public String getEngine();
        public String getForm();
        /**
         * Returns a boxed Long, so an implementation can return null.
         */
        public Long getOrgId();
    }
    
    /**
     * Holds the fields shown by the total view: a status together with delivery time, response
     * time and response.
     */
    public interface AllRow extends Row {
        public ReportType getStatus();
        public Date getDeliveryTime();
        public Date getResponseTime();
        public String getResponse();
    }

    public interface PendingRow extends Row {
        /**
         * Its column in the pending views is ELAPSED_SECONDS, sorted on ELAPSED_TIME.
         */
        public Long getElapsedTime();
    }

    public interface DeliveredRow extends Row {
        public Date getDeliveryTime();
    }

    /**
     * Extends DeliveredRow, so a responded row also has a delivery time, as the responded column
     * lists do.
     */
    public interface RespondedRow extends DeliveredRow {
        public Date getResponseTime();
        public String getResponse();
    }

    public interface FailedRow extends Row {
        public Date getFailedTime();
    }

    /**
     * Of the row types declared here, only this one has a setter, so its protocol can be filled in
     * after the row is built.
     */
    public interface ExportRow extends AllRow {
        /**
         * Corresponds to the EVENT_CREATE_TIME column, which getAllUIColumns leaves out.
         */
        public Date getEventCreationTime();
        public String getSender();
        public String getProtocol();
        public void setProtocol(String protocol);
        public String getProtocolProvider();
        public String getUserServiceProvider();
    }
}
