/*
 * Two session directions, inbound and outbound, given as enum constants.
 */
package com.mitebex.apex.model.notifications;

public enum SessionType {
    INBOUND,
    OUTBOUND
}
