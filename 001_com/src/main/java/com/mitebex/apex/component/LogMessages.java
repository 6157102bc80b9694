/*
 * Keeps the message templates used in this package's log and exception text; each constant stores
 * one template, and {0} in INVALID_PROTOCOL is a placeholder filled when the message is formatted.
 */
package com.mitebex.apex.component;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    INVALID_NOTIFICAION( "Notification can not be null in a outbound job"),
    INVALID_PROTOCOL("Message protocol {0} is not valid."),
    INVALID_CONTACT("Job contains a null ContactSession."),
    ;

    LogMessages( String logMessage ) {
        setLogMessage( logMessage );
    }

    public String getLogMessage() {
        return this.logMessage;
    }

    private void setLogMessage( String logMessage ) {
        this.logMessage = logMessage;
    }

    private String logMessage;

}
