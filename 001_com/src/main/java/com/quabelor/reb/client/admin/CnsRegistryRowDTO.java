/*
 * Carries one CNS registry row as a plain serializable bean. Each field keeps its Java default
 * (null, 0 or false) until a setter fills it, and the class checks no values itself. The fixed
 * serialVersionUID lets instances be serialized and read back while the field layout stays
 * compatible.
 */
package com.quabelor.reb.client.admin;

import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.io.Serializable;

/**
 * One row of the CNS registry list: a registered client service with its position, rate limit and billing id.
 */
public class CnsRegistryRowDTO implements Serializable
{
    /**
     * Fixed so that deserialization matches the class by this id rather than by a computed one. A
     * field change that breaks compatibility needs a new value.
     */
    private static final long serialVersionUID = 1L;

    private String clientId;
    private String serviceName;
    private String companyName;
    /**
     * Identifies the registered service, held as a GwtFriendlyUuid rather than a java.util.UUID.
     */
    private GwtFriendlyUuid uuid;
    /**
     * Position and rate limit are plain ints, so a row whose setters have not run reads 0 for
     * both. The class puts no range on either value.
     */
    private int position;
    private boolean apiKeyPresent;
    private int rateLimit;
    private String billingId;

    public String getClientId()
    {
        return clientId;
    }

    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    public GwtFriendlyUuid getUuid()
    {
        return uuid;
    }

    public void setUuid(GwtFriendlyUuid uuid)
    {
        this.uuid = uuid;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setApiKeyPresent(boolean apiKeyPresent)
    {
        this.apiKeyPresent = apiKeyPresent;
    }

    public int getRateLimit()
    {
        return rateLimit;
    }

    public void setRateLimit(int rateLimit)
    {
        this.rateLimit = rateLimit;
    }

    public String getBillingId()
    {
        return billingId;
    }

    public void setBillingId(String billingId)
    {
        this.billingId = billingId;
    }
}
