package com.quabelor.reb.services.reportstatus;

/**
 * Outcome callbacks for one outbound status report; a sender reports each attempt through
 * handleSuccess, handleError or handleException.
 */
public interface EventStatusCallbackErrorHandler {
    /**
     * Handle an error that prevented the callback from being sent or accepted.
     *
     * @param message the error description
     */
    public void handleError(String message);

    /**
     * Handle the successful delivery of a callback request to an external endpoint.
     *
     * @param msg the response text, may be null
     */
    public void handleSuccess(String msg);

    /**
     * Handle an exception thrown in the course of sending data outbound.
     *
     * @param ex the exception that occurred
     */
    public void handleException(Exception ex);
}
