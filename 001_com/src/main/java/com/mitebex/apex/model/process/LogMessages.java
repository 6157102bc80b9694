/*
 * Log message texts for loading a process's script objects; each {0} is filled with the argument
 * passed when logging, such as an object key.
 */
package com.mitebex.apex.model.process;

public enum LogMessages implements
    com.mitebex.foundation.log.LogMessages {
    NO_OWN_SCRIPT_OBJECT("No owned script object is found for object key {0}"),
    NO_SHARE_SCRIPT_OBJECT("No shared script object is found for object key {0}"),
    ERROR_UPDATING("Process Terminated: {0}");
    private String logMessage;

    private LogMessages(String logMessage) {
        setLogMessage(logMessage);
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }

    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

}
