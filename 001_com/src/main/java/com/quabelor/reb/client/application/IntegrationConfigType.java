/*
 * Integration configuration kinds an Application can record; a new Application holds null here
 * rather than any constant.
 */
package com.quabelor.reb.client.application;

public enum IntegrationConfigType
{
    APP_DYNAMICS,
    BIGPANDA,
    CHEF,
    DATADOG,
    DYNATRACE,
    HIPCHAT,
    ICINGA,
    JIRA,
    JIRA_SERVER,
    MS_TEAMS,
    NEW_RELIC,
    PINGDOM,
    PINGDOM_SM,
    SCOUT,
    SENSU,
    SIGNALFX,
    SLACK_BOT,
    SOLAR_WINDS,
    SPLUNK,
    SPLUNK_ITSI,
    STACKDRIVER,
    SUMO_LOGIC,
    WEBHOOK;
}
