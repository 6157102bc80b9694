package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.log.FormattedLogging;

/**
 * Hands a message that could not be dispatched to a component back to the message bus: a consumer's message is
 * posted again for the type's consumers (within the message's delivery limit); a listener gets a message only on
 * its first post, so a failed listener dispatch is logged.
 */
public class MessageDispatchListenerImpl implements MessageDispatchListener {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(MessageDispatchListenerImpl.class);

    private MessageBus messageBus;

    @Override
    public void dispatchFailed(MessageBusComponentDescriptor deliveryTarget, MessageBusMessage msg, boolean consumerDispatch) {
        if (consumerDispatch) {
            messageBus.failed(msg, 0L);
        } else {
            LOGGER.warn("Message {0} ({1}) was not dispatched to listener {2}", msg.getId(), msg.getClass().getSimpleName(),
                    deliveryTarget.getComponentId());
        }
    }

    public void setMessageBus(MessageBus messageBus) {
        this.messageBus = messageBus;
    }
}
