/*
 * Stand-in for the message schema library (messaging.schema, Avro records): the status a
 * delivery vendor reported for a message.
 */
package com.quabelor.messaging.schema.vendorresponses.v1;

public enum VendorResponseStatus {
    DELIVERED,
    FAILED,
    SMS_BOUNCED,
    RESPONSE,
    QUERY_FAILED
}
