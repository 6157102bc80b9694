/*
 * Serializable bean holding one caller ID string, three independent flags (validated, provisioned,
 * defaultNumber) and a list of CountryDTO entries.
 */
package com.quabelor.reb.client.admin;

import java.io.Serializable;
import java.util.List;

public class CallerIdDTO implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * All three flags start false, and this class does not tie any of them to another.
     */
    private boolean validated;
    private String callerId;
    private boolean provisioned;
    private boolean defaultNumber;
    
    /**
     * Null until setCountries is called; the setter keeps the caller's list reference rather than
     * copying it.
     */
    private List<CountryDTO> countries;
    
    public void setValidated(boolean validated)
    {
        this.validated = validated;
    }
    
    public boolean isValidated()
    {
        return validated;
    }
    
    public void setCallerId(String callerId)
    {
        this.callerId = callerId;
    }
    
    public String getCallerId()
    {
        return callerId;
    }
    
    public void setProvisioned(boolean provisioned)
    {
        this.provisioned = provisioned;
    }
    
    public boolean isProvisioned()
    {
        return provisioned;
    }
    
    public void setDefaultNumber(boolean defaultNumber)
    {
        this.defaultNumber = defaultNumber;
    }
    
    public boolean isDefaultNumber()
    {
        return defaultNumber;
    }
    
    public void setCountries(List<CountryDTO> countries)
    {
        this.countries = countries;
    }
    
    public List<CountryDTO> getCountries()
    {
        return countries;
    }
}
