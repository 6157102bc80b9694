/*
 * Stand-in for the message schema library (messaging.schema, Avro records): the kinds of
 * notification filter that a filter configuration may hold.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum NotificationFilterType {
    NOTIFICATION_FLOOD_CONTROL
}
