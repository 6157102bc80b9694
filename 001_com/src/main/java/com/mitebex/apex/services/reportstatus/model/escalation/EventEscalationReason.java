/*
 * Two escalation reasons, stored by name in EventEscalationEscalation.
 */
package com.mitebex.apex.services.reportstatus.model.escalation;

public enum EventEscalationReason {
    ACTIVE,
    PASSIVE;
}
