package com.mitebex.apex.services.sendgrid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The error part of a SendGrid response, or the message of a call that failed before SendGrid
 * answered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendGridError {

    private String message;

    public SendGridError() {
    }

    public SendGridError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
