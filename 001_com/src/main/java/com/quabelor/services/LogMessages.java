/*
 * Holds the fixed texts logged for service lifecycle events, each returned by getLogMessage. The
 * {0} and {1} placeholders are filled by the logging call; ServiceWithStatus passes status names,
 * such as the old and new status for a status change.
 */
package com.quabelor.services;

/**
 * Collection status log messages used in the com.quabelor classes
 *
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
   SERVICE_DISABLED("Not starting service: It is currently disabled."),
   SERVICE_INVALID_INITIALIZATION_STATE("Unable to start service: Initialization failed and its current status is INVALID"),
   SERVICE_INVALID_START_STATE("Unable to start service: It is already {0}"),
   SERVICE_INVALID_STOP_STATE("Unable to stop service: It is currently {0}"),
   SERVICE_STATUS_CHANGE("Service went from {0} to {1}")
   ;

   private String logMessage;

   LogMessages(String logMessage)
   {
      setLogMessage(logMessage);
   }

   @Override
   public String getLogMessage()
   {
      return logMessage;
   }

   private void setLogMessage(String logMessage) {
      this.logMessage = logMessage;
   }
}
