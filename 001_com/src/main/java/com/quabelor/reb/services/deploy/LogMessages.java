/*
 * Defines log message constants for the foundation logging interface; each constant stores its
 * text through the constructor and returns it from getLogMessage.
 */
package com.quabelor.reb.services.deploy;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
  EVENT_RECIPIENTS_NOT_SPECIFIED("This event does not have any targeted recipients. Only subscribed users will receive notifications.");

  private String logMessage;

  private LogMessages(String message) {
    this.setLogMessage(message);
  }

  @Override
  public String getLogMessage() {
    return logMessage;
  }
  
  private void setLogMessage(String logMessage) {
    this.logMessage = logMessage;
  }
}
