/*
 * Serializable bean with two independent string fields, errorMessage and resourceSid; both start
 * null and nothing here makes one exclude the other.
 */
package com.quabelor.reb.client.admin;

import java.io.Serializable;

/**
 * Result of provisioning a caller ID.
 */
public class CallerIdProvisionDTO implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String errorMessage;
    private String resourceSid;
    
    public String getErrorMessage()
    {
        return errorMessage;
    }
    
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
    
    public void setResourceSid(String resourceSid)
    {
        this.resourceSid = resourceSid;
    }
    
    public String getResourceSid()
    {
        return resourceSid;
    }
}
