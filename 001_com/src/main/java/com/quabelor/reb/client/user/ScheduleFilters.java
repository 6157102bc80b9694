/*
 * Three schedule filter choices: all, primary or secondary, with no values attached.
 */
package com.quabelor.reb.client.user;

public enum ScheduleFilters {
    ALL,
    PRIMARY,
    SECONDARY
}
