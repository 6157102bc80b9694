/*
 * Lifecycle states of an on-call shift notification, with PENDING as the default.
 */
package com.quabelor.model.oncall;

public enum OncallShiftNotificationStatus {

    PENDING, COMPLETED, FAILED, DISABLED
}
