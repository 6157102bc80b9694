package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;

import java.util.List;

import org.mule.extras.client.MuleClient;
import org.mule.umo.UMOException;

/**
 * Represents a Job that dispatches a message to the local message bus/node.
 */
public class LocalDispatchJob extends FoundationObject implements Runnable {
    private MessageBusMessage message;
    private MuleClient muleClient;
    private MessageBusComponentDescriptor deliveryTarget;
    private MessageDispatchListener dispatchListener;
    private boolean isConsumerDispatch;
    private boolean isRepost;

    public LocalDispatchJob(MessageBusComponentDescriptor deliveryTarget,
                            MessageBusMessage message, MuleClient muleClient,
                            boolean isConsumerDispatch,
                            boolean isRepost,
                            MessageDispatchListener dispatchListener) {
        this.message = message;
        this.muleClient = muleClient;
        this.deliveryTarget = deliveryTarget;
        this.isConsumerDispatch = isConsumerDispatch;
        this.isRepost = isRepost;
        this.dispatchListener = dispatchListener;
    }

    public void run() {
        try {
            // Locking the message makes the delivered check, the dispatch and the mark one step
            // for jobs that share this message.
            synchronized (message)
            {
                if (!isRepost && isConsumerDispatch && message.wasDeliveredToConsumer())
                    return;
                muleClient.dispatch("vm://" + deliveryTarget.getComponentId(), message, null);
                if (isConsumerDispatch)
                    message.deliveredToConsumer();
            }
        }
        catch (UMOException e) {
            // the exception itself is logged by the exception logging aspect
            dispatchListener.dispatchFailed(deliveryTarget, message, isConsumerDispatch);
        }
    }


    @Override
    public List<Object> registerMyEquates() {
        // The Mule client and the repost flag take no part in equality.
        return createEquatesList(message, deliveryTarget, isConsumerDispatch, dispatchListener);
    }

    @Override
    public String toString() {
        return "Message to " + deliveryTarget.getComponentId();
    }
}
