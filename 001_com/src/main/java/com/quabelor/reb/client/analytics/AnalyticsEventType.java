/*
 * Event kinds, each able to render a title-cased display name from its constant name.
 */
package com.quabelor.reb.client.analytics;

/**
 * All possible EVENT types
 */
public enum AnalyticsEventType
{
    COMMUNICATION_PLAN_CREATED,
    COMMUNICATION_PLAN_DELETED,
    COMMUNICATION_PLAN_IMPORTED,
    CONFERENCE_CALL_CREATED,
    DASHBOARD_CREATED,
    DASHBOARD_DELETED,
    DEVICES_UPDATED,
    FORM_CREATED,
    FORM_DELETED,
    GROUP_CREATED,
    GROUP_DELETED,
    INBOUND_INTEGRATION_CREATED,
    INTEGRATION_CREATED,
    INTEGRATION_DELETED,
    NOTIFIED_ONLY_SELF,
    NOTIFIED_OTHERS,
    NOTIFICATION_SENT,
    OUTBOUND_INTEGRATION_CREATED,
    PUSH_DEVICE_REGISTERED,
    REPORT_SAVED_SEARCH_UPDATED,
    SCENARIO_CREATED,
    SCENARIO_DELETED,
    SHIFT_CREATED,
    SHIFT_DELETED,
    USER_DELETED,
    USER_INVITED,
    USER_ADDED,
    OWN_DEVICE_UPDATED;
    
    /**
     * Lowercases the name, splits on underscores, upper-cases the first letter of each part, joins
     * the parts with spaces and trims the last one: PUSH_DEVICE_REGISTERED gives Push Device
     * Registered. Each part must be non-empty for charAt(0), which holds for every constant here.
     */
    public String toFriendlyName()
    {
        String name = name();
        String[] array = name.toLowerCase().split("_");
        String prettyName = "";
        for (String current : array) {
            prettyName += (current.charAt(0) + "").toUpperCase() + current.substring(1) + " ";
        }
        
        return prettyName.trim();
    }
}
