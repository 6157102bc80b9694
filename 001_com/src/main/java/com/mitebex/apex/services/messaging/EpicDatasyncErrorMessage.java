package com.mitebex.apex.services.messaging;

import com.mitebex.apex.component.communication.messages.SystemHealthMessage;
import com.mitebex.apex.component.monitor.health.HealthNotificationType;

/**
 * Class used to send out notifications when Epic datasync jobs fail.
 */
public class EpicDatasyncErrorMessage  extends SystemHealthMessage {

    private final Exception exception;
    private final String errorMessage;

    /**
     * Construct a new transient exception error message for datasync jobs.
     *
     * @param exception the exception that was thrown on job failure
     */
    public EpicDatasyncErrorMessage(Exception exception) {
        // Both constructors mark the message as transient.
        super(HealthNotificationType.EPIC_DATASYNC_JOB_FAILURE);
        this.exception = exception;
        this.errorMessage = null;
        setTransient(true);
    }

    /**
     * Construct a new transient error message string for datasync jobs.
     *
     * @param message the error message string
     */
    public EpicDatasyncErrorMessage(String message) {
        super(HealthNotificationType.EPIC_DATASYNC_JOB_FAILURE);
        this.exception = null;
        this.errorMessage = message;
        setTransient(true);
    }

    @Override
    public String[] getAmplifyingInfo() {
        // When an exception is present, its toString(), class name plus message, takes priority
        // over the message string.
        if (exception != null) {
            return new String[] { exception.toString() };
        } else {
            // This can return an array holding a single null if the message string was null.
            return new String[] { errorMessage };
        }
    }
}
