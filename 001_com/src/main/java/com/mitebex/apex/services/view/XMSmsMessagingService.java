/*
 * Declares three handlers for incoming SMS events: a delivery callback carrying an XMSmsStatus, a
 * status change for a numeric message status id, and a two-way message with its body.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.XMSmsStatus;

import java.util.Date;

public interface XMSmsMessagingService {
    public void processCallback(String sender, String recipient, String messageId, String callbackOption, Date deliveredDate, String errorCode, XMSmsStatus status);

    public void processStatusUpdate(Long messageStatusId, Long newStatus, String description);

    public void processTwoWayMessage(String sender, Long status, String body, String recipient, Date receiveDate, String messageId, String description);

}
