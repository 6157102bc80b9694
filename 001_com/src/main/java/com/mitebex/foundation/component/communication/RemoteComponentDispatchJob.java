package com.mitebex.foundation.component.communication;

import java.util.List;

import org.mule.umo.UMOException;

/**
 * The RemoteComponentDispatchJob represents an event for dispatching that message to the remote component
 */

public class RemoteComponentDispatchJob extends RemoteDispatchJob {

    /**
     * The descriptor for the component that will be delivered
     */    
    private MessageBusComponentDescriptor deliveryTarget;

    /**
     * The message to deliver
     */    
    private MessageBusMessage remoteMessage;

    /**
     * True if this message should be consumed, false if only listened to
     */    
    private boolean isConsumerDispatch;

    /**
     * True if this message was reposted, false otherwise
     */    
    private boolean isRepost;

    /**
     * The delivery notification listener
     */    
    private MessageDispatchListener messageDispatchListener;

    /**
     * Constructor
     */
    public RemoteComponentDispatchJob(MessageBusComponentDescriptor deliveryTarget, MessageBusMessage message, 
            boolean isConsumerDispatch, boolean isRepost, MessageDispatchListener messageDispatchListener) {
        // The message is kept by reference and is shared with other jobs, because run() locks on
        // this same object.
        this.deliveryTarget = deliveryTarget;
        this.remoteMessage = message;
        this.isConsumerDispatch = isConsumerDispatch;
        this.isRepost = isRepost;
        this.messageDispatchListener = messageDispatchListener;
    }

    /**
     * Submit this job to the component for delivery
     */
    @Override
    public void run() {
        try {
            // Locking on the shared message makes the delivered check and the delivered flag one
            // step, so two consumer jobs for the same message cannot both deliver it.
            synchronized (remoteMessage) {
                // If we are a consume dispatch and this message was already delivered to the consumer,
                // do nothing
                if (isRepost || !(isConsumerDispatch && remoteMessage.wasDeliveredToConsumer())) {
                    getRemoteDispatcher().sendToRemoteComponent("vm://" + deliveryTarget.getComponentId(), remoteMessage, null);

                    // If we are dispatching to a consumer, set the delivered flag.
                    // We can do this even if we were a republish (or repost), since we just delivered it again.
                    if (isConsumerDispatch) {
                        // This is set only after the send returns. If the send throws, the flag
                        // stays unset and the message can still be delivered to another consumer.
                        remoteMessage.deliveredToConsumer();  
                    }                                      
                }
            }
        } catch (UMOException e) {
            // Only a UMOException reaches the listener. Other runtime failures leave run() without
            // any notification.
            messageDispatchListener.dispatchFailed(deliveryTarget, remoteMessage, isConsumerDispatch);
        }
        
    }
    
    
	/**
     * Creates the list of objects to be used in the equals and hashcode by the reflection utilities
     * 
     * @return the list
     */
    @Override
    public List<Object> registerMyEquates() {
        // isRepost is not part of equality, so a repost job equals the original job for the same
        // target, message, mode and listener.
        return createEquatesList(deliveryTarget, remoteMessage, isConsumerDispatch, messageDispatchListener);
    }


}
