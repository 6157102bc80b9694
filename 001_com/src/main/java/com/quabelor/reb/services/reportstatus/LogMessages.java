/*
 * Log message templates for the callback senders. Each constant pairs a name with a text whose
 * positional placeholders {0}, {1} are filled from the arguments passed along with it.
 * getLogMessage exposes the stored text through the foundation logging interface. The CALLBACK
 * lines use key=value pairs such as action=HTTP_POST, so entries can be searched by field.
 */
package com.quabelor.reb.services.reportstatus;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    HTTP_REQUEST("HTTP request: {0}"),
    HTTP_RESPONSE("HTTP response: {0}"),
    INTEGRATION_CALLBACK_MISSING("CallbackProcessor: Callback data is missing from the message."),
    INTEGRATION_CALLBACK_FAILED(
            "CallbackProcessor: Failed to send status update [{0}] due to the following exception: {1}"),
    JOB_TIMING_LOG("ReportStatusJob: Time to send the update [{0}] is {1}ms"),
    SEND_STATUS_UPDATE_SUCCESSFUL("CALLBACK action=HTTP_POST http_status={0} {1}"),
    SEND_STATUS_UPDATE_FAILED("CALLBACK action=HTTP_POST {0} request={1} response={2} response_payload={3}"),
    SEND_STATUS_UPDATE_EXCEPTION("CALLBACK action=HTTP_POST {0} exception={1}"),
    ENQUEUE_TO_IA_SUCCESSFUL("CALLBACK action=ENQUEUE_TO_IA {0}"),
    ENQUEUE_TO_IA_FAILED("CALLBACK action=ENQUEUE_TO_IA {0} message={1}"),
    ENQUEUE_TO_IA_EXCEPTION("CALLBACK action=ENQUEUE_TO_IA {0} exception={1}");

    private String logMessage;

    private LogMessages(final String logMessage) {
        this.logMessage = logMessage;
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }
}
