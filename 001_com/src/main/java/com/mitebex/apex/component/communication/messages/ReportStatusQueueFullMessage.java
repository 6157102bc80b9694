/*
 * Health message of a caller-chosen type whose amplifying info is the single text msg, returned as
 * a one-element array.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.monitor.health.HealthNotificationType;

public class ReportStatusQueueFullMessage extends SystemHealthMessage {
    private String msg;


    public ReportStatusQueueFullMessage(String msg, HealthNotificationType type) {
        super(type);
        this.msg = msg;
    }

    @Override
    public String[] getAmplifyingInfo() {
        return new String[]{msg};
    }
}
