/*
 * Holds one outbound message as plain mutable fields behind the OutboundMessage interface. Each
 * setter stores its argument as given, except the agent external id, which is normalised before it
 * is stored. getAccesstime exists only on this class, not on the interface. toString reports only
 * the company id, domain, name and XML payload.
 */
package com.mitebex.apex.model.apia;

public class OutboundMessageImpl implements OutboundMessage
{   
    
    private long id;
    
    private long companyId;
    private String agentExternalId;
    private String domain;
    private String name;
    private String priority;
    private String apxml;
    
    private String domainService;
    
    private boolean processing;
    
    /**
     * Written by setAccesstime and read back by getAccesstime, which callers can reach only
     * through this class.
     */
    private long accesstime;
    
    private long saveTime;
    
    public long getCompanyId()
    {
        return companyId;
    }
    
    public void setCompanyId(long id)
    {
        this.companyId = id;
    }
    
    public String getAgentExternalId()
    {
        return agentExternalId;
    }
    
    /**
     * Trims the id and turns a blank result into null, so " abc " is stored as "abc", while "" or
     * "   " is stored as null; null stays null.
     */
    public void setAgentExternalId(String id)
    {
        // The null check must come first, because calling trim on null would throw.
        if(id!=null)
        {
            id = id.trim();
        }
        
        if(id!=null && id.length()==0)
        {
            id = null;
        }
        
        this.agentExternalId = id;
    }
    
    public String getDomain()
    {
        return domain;
    }
    
    public void setDomain(String domain)
    {
        this.domain = domain;
    }
    
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPriority()
    {
        return priority;
    }
    
    public void setPriority(String priority)
    {
        this.priority = priority;
    }
    
    public String getAPXML()
    {
        return apxml;
    }
    
    public void setAPXML(String apxml)
    {
        this.apxml = apxml;
    }
    
    public String getDomainService() 
    {
        return domainService;
    }
    
    public void setDomainService(String domainService)
    {
        this.domainService = domainService;
    }


    
    public boolean isProcessing()
    {
        return processing;
    }

    public void setProcessing(boolean processing)
    {
        this.processing = processing;
    }

    public long getAccesstime()
    {
        return accesstime;
    }

    public void setAccesstime(long lastAccessTime)
    {
        this.accesstime = lastAccessTime;
    }

    public long getSaveTime()
    {
        return saveTime;
    }

    public void setSaveTime(long saveTime)
    {
        this.saveTime = saveTime;
    }

    public String toString()
    {
        // Produces text like "Company ID: 5 domain: d name: n xml message: <x/>"; a null field is
        // appended as the word "null" rather than failing.
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("Company ID: ");
        buffer.append(companyId);
        buffer.append(" domain: ");
        buffer.append(domain);
        buffer.append(" name: ");
        buffer.append(name);
        buffer.append(" xml message: ");
        buffer.append(apxml);
        
        return buffer.toString();
    }
}
