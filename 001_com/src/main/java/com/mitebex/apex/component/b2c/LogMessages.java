/*
 * Log templates whose numbered placeholders are filled in order by the logging calls. For example,
 * CNSTransport logs NOTIFICATION_DELIVER with the event id and the notification ids joined by ",
 * ".
 */
package com.mitebex.apex.component.b2c;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
  

  CNS_POST_BODY("CNS post body: {0}"),
  
  CALLBACK_PROCESS_TIME("Processing callback for event {0} takes {1}ms"),

  CALLBACK_POST_BODY("Callback post to {0}: {1}"),

  /**
   * Arguments are event id, callback URL, HTTP or internal status code and what came back.
   */
  CALLBACK_FAILED_DELIVER("Callback of event {0} to {1} failed. Error Code: {2}. Error Message: {3}"),

  CALLBACK_NOT_SUPPORTED("Callback of event {0} is of type {1}, which has no body to post."),
  
  /**
   * CNSTransport passes the event id, the joined notification ids, the HTTP code and the raw body.
   * Event 42 with ids 7 and 8 reads "Notification 42-7, 8 failed...".
   */
  NOTIFICATION_FAILED_DELIVER("Notification {0}-{1} failed to deliver to CNS. Error Code: {2}. Error Message: {3}"),
  
  NOTIFICATION_DELIVER("Notification {0}-{1} is delivered to CNS."),
  
  CAPACITY_STORE_RATES_ERROR("Encountered an error while computing rates data [{0}].");

  /**
   * Each constant stores its template once, at class initialization.
   */
  private LogMessages(String logMessage) {
    setLogMessage(logMessage);
  }

  private String logMessage;

  public String getLogMessage() {
    return logMessage;
  }

  private void setLogMessage(String logMessage) {
    this.logMessage = logMessage;
  }
}
