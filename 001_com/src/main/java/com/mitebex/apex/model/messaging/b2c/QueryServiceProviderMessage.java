package com.mitebex.apex.model.messaging.b2c;

import java.util.List;

/**
 * Wraps a sent delivery message so its provider can be polled for status until the poll period
 * ends.
 */
public interface QueryServiceProviderMessage extends ServiceProviderMessage {


    /**
     * 
     * @return the original message the was sent to service provider so query can be made 
     */
    public ServiceProviderDeliveryMessage getOriginalMessage();
    
    /**
     * 
     * @return query token/ID to query the service provider for 
     */
    public List<String> getQueryTokens();
    
    
    /**
     * 
     * @return interval in seconds between 2 query calls.
     */
    public int getQueryInterval();

    /**
     * 
     * @return true if the query period has expired and no more query requests should be submitted
     */
    public boolean isQueryDone();
    
    
    /**
     * return the recurrent job id for this message.
     */
    public String getRecurrentJobId();
}
