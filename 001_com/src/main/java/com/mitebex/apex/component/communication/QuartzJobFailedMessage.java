/*
 * Reports a failed Quartz job as a QUARTZ_JOB_FAILED system health message, carrying the failure
 * location and the cause's full stack trace as text, and asking to be posted immediately.
 */
package com.mitebex.apex.component.communication;

import com.mitebex.apex.component.communication.messages.SystemHealthMessage;
import com.mitebex.apex.component.monitor.health.HealthNotificationType;

import org.apache.commons.lang.exception.ExceptionUtils;

public class QuartzJobFailedMessage extends SystemHealthMessage {

    private final String location;

    private final String stacktrace;

    private transient Throwable cause;

    public QuartzJobFailedMessage(String location, Throwable cause) {
        super(HealthNotificationType.QUARTZ_JOB_FAILED);
        this.location = location;
        stacktrace = ExceptionUtils.getFullStackTrace(cause);
    }

    @Override
    public String[] getAmplifyingInfo() {
        // Amplifying info is two strings: the location first, then the stack trace.
        return new String[]{location, stacktrace};
    }

    @Override
    public boolean isImmediatePost() {
        return true;
    }
}
