/*
 * Defines the log message templates for live notifications. Each constant holds fixed text with
 * numbered placeholders such as {0}, filled from the arguments logged with it. setState, for
 * example, passes the notification id, old state and new state to STATE_CHANGE.
 */
package com.mitebex.apex.model.notifications.live;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
    FLUSH_TO_CNS_TIME("Deliver notification to CNS for event {0} take {1} ms"),
    FAILED_DELIVER2CNS("Failed to deliver notification to CNS. Error: {0}"),
    DEVICE_NOT_AVAILABLE( "Device information was not available." ),
    UNINI_SP( "Deliver Provider is not initialized!" ),
    NO_PUBLISH( "Should not call publish on a LiveNotification." ),
    EMPTY_PIN( "Empty Device PIN" ),
    EMPTY_SP( "Empty delivery provider" ),
    UNKNOWN_CODE( "Unknown message encoding" ),
    PROCESS_EVENT_BEGIN_SAVE( "BEGIN SAVING LIVE NOTIFICATION State: {0}  Event: {1} " ),
    /**
     * In MessageFormat syntax {0,number,0} prints the id without grouping separators, so 12345
     * appears as 12345 rather than 12,345.
     */
    PROCESS_EVENT( "BEGIN PROCESSING LIVE NOTIFICATION ID: {0,number,0} State: {1}  Event: {2} " ),
    PROCESS_EVENT_COMPLETE( "END PROCESSING" ),
    STATE_CHANGE( "LIVE NOTIFICATION ID: {0,number,0} Change state from {1} to {2}. " ),
    QUERY_PROCESS_PROVIDER( "" ),
    UNABLE_TO_PROCESS( "Live Notification State: {0} unable to process {1} event! Ignoring." ),
    DELINKED_RESPONSE( "Response Value: {0}" ),
    EXCEED_MAX_RETRIES( "Exceed the maximum number of connection failed retries. Live notification sending failed" ),
    DELINKED_IGNORING( "In DELINKED state ignoring Received Response." ),
    TIMEOUT_IGNORING( "In PROXY_QUEUED state ignoring provider timeout." ),
    DUPLICATED_LIVE_NOTIFICATION( "Live notification is tagged as delivered already. Notification ID: {0}" ),
    SKIPPING_PROCESSING( "LIVE NOTIFICATION ID: {0,number,0} Skipping PROCESSING state." ),
	MAPPING_SIMPLE_RESPONSES_FOR_NTFN( "SMS Device: {0} mapping responses: {1} with SMS Simple Response Choices for Notification {2}." ),
    SIMPLE_RESPONSES_RETURNED_FOR_NTFN( "SMS Device: {0} retrieved SMS Simple Response Choices: {1} for Notification: {2}." ),
    SET_LIVE_NTNF_STATE( "Set live notificaiton state to {0}" ),
    NOTIFICATION_CREATED( "Notification Created.");

    /**
     * Each constant stores its template once when created; the setter is private, so templates
     * cannot change afterwards.
     */
    private LogMessages( String logMessage )
    {
        setLogMessage( logMessage );
    }

    private String logMessage;

    /**
     * Returns the raw template with placeholders still unfilled.
     */
    @Override
    public String getLogMessage()
    {
        return logMessage;
    }

    private void setLogMessage( String logMessage )
    {
        this.logMessage = logMessage;
    }

}
