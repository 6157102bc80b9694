package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.util.List;

/**
 * A container for a collection of Foundation Messages and creates the wrapping
 * MessageBusMessage to carry them.
 *
 * @param <T> a message
 */
public class MessageContainerMessage<T extends MessageBusMessage>
        extends MessageBusMessageImpl {
    /**
     * The messages encapsulated in this message.
     */
    private List<T> messages;

    /**
     * Creates a message to house a collection of messages.
     *
     * @param messages the messages to store in this message.
     */
    public MessageContainerMessage(List<T> messages) {
        super();

        // Initialize message
        if (messages == null) {
            throw new FoundationNullArgumentException("messages");
        }
        // An empty list is rejected because a container has to carry at least one message.
        if (messages.size() == 0) {
            throw new FoundationInvalidArgumentException("messages size = 0");
        }

        // The list is kept by reference, so later changes the caller makes to it are visible
        // through this container.
        this.messages = messages;

        // The container message itself may be dropped.
        this.setTransient(true);
    }

    /**
     * @return the messages wrapped in this message.
     */
    public List<T> getMessages() {
        return messages;
    }
}
