/*
 * Wraps a delivery message whose provider supports polling, together with the tokens used to query
 * that provider and the id of the recurring job doing the polling. The constructor rejects any
 * other provider, and the later casts to QueryableProvider rely on that check. MessageBase data is
 * read from the wrapped message, and the polling window is measured from the moment this object is
 * built.
 */
package com.mitebex.apex.model.messaging.b2c;

import com.mitebex.apex.exceptions.AlarmPointInvalidUsageException;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.QueryableProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 *  Object which hold on to the service provider message so that its service provider can be queried.
 *  
 *
 */
public class QueryServiceProviderMessageImpl implements QueryServiceProviderMessage {
    
    private static final long serialVersionUID = 1441446273788228363L;
    private final ServiceProviderDeliveryMessage message;
    private final List<String> queryTokens;
    private final String recurrentJobId;
    
    /**
     * Wall-clock milliseconds at construction; isQueryDone measures elapsed time from this point.
     */
    private final long initialTime;
    
    
    public QueryServiceProviderMessageImpl(ServiceProviderDeliveryMessage message, List<String> queryIds, String recurrntJobId) 
    {
        if(message.getServiceProvider() instanceof QueryableProvider) {
            this.message = message;
            // Copies the list so later changes to the caller's list do not affect the tokens; a
            // null list throws NullPointerException here.
            this.queryTokens = new ArrayList<String>(queryIds);
            this.recurrentJobId = recurrntJobId;
            this.initialTime = System.currentTimeMillis();
        } else {
            throw new AlarmPointInvalidUsageException("The service provider must be query service provider");
        }
    }
    

    @Override
    public ServiceProviderDeliveryMessage getOriginalMessage() {
        return this.message;
    }
  
    
    @Override
    public ProtocolServiceProvider getServiceProvider() {
        return this.message.getServiceProvider();
    }

    
    @Override
    public List<String> getQueryTokens() {
        // Returns the internal copy itself, so changes made by a caller alter this object's
        // tokens.
        return this.queryTokens;
    }

    
    @Override
    public int getQueryInterval() {
        QueryableProvider sp = (QueryableProvider) this.message.getServiceProvider();
        return sp.getPollFrequency();
    }

    
    @Override
    public boolean isQueryDone() {
        QueryableProvider sp = (QueryableProvider) this.message.getServiceProvider();
        // The poll period is in seconds and converted to milliseconds: with a period of 300 the
        // query is done once more than 300000 ms have passed, and not at exactly 300000.
        return  System.currentTimeMillis() - this.initialTime 
                > TimeUnit.MILLISECONDS.convert(sp.getDefaultPollPeriod(), TimeUnit.SECONDS);
    }

    
    @Override
    public Long getEventId() {
        return this.message.getEventId();
    }


    
    @Override
    public int getOrgId() {
        return this.message.getOrgId();
    }


    
    @Override
    public String getDevice() {
        return this.message.getDevice();
    }
    
    
    @Override
    public long getVersion() {
        return this.message.getVersion();
    }
    
    
    
    @Override
    public String getRecurrentJobId() {
        return this.recurrentJobId;
    }
}
