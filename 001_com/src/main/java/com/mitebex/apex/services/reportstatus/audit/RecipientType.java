/*
 * The kinds of recipient that a RecipientReference records; GroupReference fixes GROUP.
 */
package com.mitebex.apex.services.reportstatus.audit;

/**
 * Defines Recipient Types
 */
public enum RecipientType {
    DEVICE,
    PERSON,
    GROUP,
    TEAM,
    DYNAMIC_TEAM
}
