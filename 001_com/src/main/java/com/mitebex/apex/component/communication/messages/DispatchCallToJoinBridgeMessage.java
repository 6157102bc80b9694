/*
 * Dispatch message with no extra state; it hands the wrapped send message to
 * DispatchNotificationMessage, and only its type sets it apart.
 */
package com.mitebex.apex.component.communication.messages;

public class DispatchCallToJoinBridgeMessage extends DispatchNotificationMessage {
    public DispatchCallToJoinBridgeMessage(SendNotificationMessage message) {
        super(message);
    }
}
