/*
 * Holds a SendGrid reply as a message string plus an optional SendGridError. Jackson fills it
 * through the no-argument constructor and setters, and the error constructor wraps local failures.
 * isSuccess reads both fields.
 */
package com.mitebex.apex.services.sendgrid;

import org.apache.commons.lang3.StringUtils;

public class SendGridResponse {

    private String message;

    private SendGridError error;

    public SendGridResponse() {
    }

    public SendGridResponse(String message) {
        this.message = message;
    }

    /**
     * Leaves message null, so isSuccess returns false for every response built this way.
     */
    public SendGridResponse(SendGridError error) {
        this.error = error;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SendGridError getError() {
        return this.error;
    }

    public void setError(SendGridError error) {
        this.error = error;
    }

    /**
     * Requires message equal to "success", ignoring case, and no error. A null message is handled
     * by StringUtils and simply gives false.
     */
    public boolean isSuccess() {
        return StringUtils.equalsIgnoreCase(message, "success") && error == null;
    }
}
