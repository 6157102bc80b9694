package com.mitebex.apex.audit;

/**
 * Overall outcome recorded with each B2CAudit, alongside its finer B2CAuditType.
 */
public enum B2CStatus {
    QUEUED, // fresh queued event
    DELIVERED, // successful notification
    FAILED, // failed notification
    RESPONDED // status update received
    , DEVICE_DELIVERED // Device transport notification delivered successfully
}
