/*
 * Serializable bean grouping five strings: call sid, caller ID, validation code, region and an
 * error message. Each getter returns what its setter last stored, and all five are null on a new
 * instance; no value is checked or trimmed here.
 */
package com.quabelor.reb.client.admin;

import java.io.Serializable;

/**
 * Caller ID validation data.
 */
public class CallerIdValidationDTO implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String callSid;
    private String callerId;
    /**
     * Held as a String, so leading zeros in a code are kept.
     */
    private String validationCode;
    private String region;
    private String errorMessage;
    
    public void setCallSid(String callSid)
    {
        this.callSid = callSid;
    }
    
    public String getCallSid()
    {
        return this.callSid;
    }
    
    public String getValidationCode()
    {
        return validationCode;
    }
    
    public void setValidationCode(String validationCode)
    {
        this.validationCode = validationCode;
    }
    
    public void setRegion(String region)
    {
        this.region = region;
    }
    
    public String getRegion()
    {
        return this.region;
    }
    
    public String getErrorMessage()
    {
        return errorMessage;
    }
    
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
    
    public void setCallerId(String callerId)
    {
        this.callerId = callerId;
    }
    
    public String getCallerId()
    {
        return this.callerId;
    }
}
