package com.mitebex.foundation.component.communication;

import java.util.List;

public interface MessageBusComponent {

    public String getComponentId();

    /**
     * @return the subscriptions for which the message bus makes this component's worker pools
     */
    public List<SubscriptionDescriptor> getSubscriptions();

    /**
     * @return the initial thread count of a worker pool whose subscription gives none
     */
    public int getMessageProcessingThreadPoolSize();

    /**
     * @return the maximum thread count of a worker pool whose subscription gives none
     */
    public int getMessageProcessingMaxThreadPoolSize();

    /**
     * @return the message selector of a subscription that gives none
     */
    public String getSelector();

    /**
     * @return how long an idle worker thread is kept, in milliseconds
     */
    public long getMessageProcessingIdleThreadTimeout();

}
