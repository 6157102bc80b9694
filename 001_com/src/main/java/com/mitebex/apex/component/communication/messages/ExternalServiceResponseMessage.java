package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.component.communication.RoutingProperty;
import com.mitebex.foundation.type.ID;

/**
 * An external service response message contains the results of a callout to an external service.
 */
public class ExternalServiceResponseMessage extends MessageBusMessageImpl
{
    /**
     * Whether this message was success
     */
    private boolean wasSuccessful = false;

    /**
     * The commodity data that came back from the external service
     */
    private NotificationCommodity commodity = new NotificationCommodity();

    /**
     * The name of the variable to fill with the data returned from the external service
     */
    private String requestVariableName;

    /**
     * Sets the ID used to route the response.
     *
     * @param requestID request ID for the external service call
     */
    public void setRequestID(ID requestID)
    {
        // The ID is kept as a routing property so the consumer waiting on that call can be
        // matched.
        getMessageProperties().put(RoutingProperty.EXTERNAL_SERVICE_REQUEST_ID, requestID.toString());
    }

    /**
     * Get the ID used to route the response.
     *
     * @return request ID for the external service
     */
    public ID getRequestID()
    {
        // Wraps whatever the property holds, so it fails or is meaningless if the ID was never
        // set.
        return new ID(getMessageProperties().get(RoutingProperty.EXTERNAL_SERVICE_REQUEST_ID));
    }

    /**
     * Only the consumer registered with the same request ID as this message
     * should pick up the message.
     *
     * @param consumerProperties the consumer properties
     * @return '1' if this message affects the subscription
     */
    @Override
    public int scoreSubscriber(RoutingCriteria consumerProperties)
    {
        // An unset ID is null and then matches only consumers registered with a null ID.
        String destinationId = getMessageProperties().get(RoutingProperty.EXTERNAL_SERVICE_REQUEST_ID);

        if (consumerProperties.contains(RoutingProperty.EXTERNAL_SERVICE_REQUEST_ID, destinationId))
        {
            return 1;
        }
        // Score 0 excludes the consumer entirely, unlike the preference scores used elsewhere.
        return 0;
    }


    /**
     * Retrieves commodity
     *
     * @return commodity commodity
     */
    public NotificationCommodity getCommodity()
    {
        return commodity;
    }

    /**
     * Retrieves wasSuccessful
     *
     * @return wasSuccessful wasSuccessful
     */
    public boolean isWasSuccessful()
    {
        return wasSuccessful;
    }

    public void setWasSuccessful(boolean wasSuccessful)
    {
        this.wasSuccessful = wasSuccessful;
    }

    /**
     * Retrieves requestVariableName
     *
     * @return requestVariableName requestVariableName
     */
    public String getRequestVariableName()
    {
        return requestVariableName;
    }

    public void setRequestVariableName(String requestVariableName)
    {
        this.requestVariableName = requestVariableName;
    }
}
