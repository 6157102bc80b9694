/*
 * Lists the three administrative actions on events: kill, suspend and resume.
 */
package com.quabelor.reb.client.event;

public enum EventAdminAction
{
    KILL,
    SUSPEND,
    RESUME
}
