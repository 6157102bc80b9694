/*
 * Holds the "sn" table alias, which B2CNotificationAttribute also writes out literally.
 */
package com.quabelor.reb.client.event;

public class B2CTableAliasConstants
{
    public static final String NOTIFICATION_STATUS_TABLE_ALIAS = "sn";
}
