/*
 * Declares the accessors for a stored outbound message: owning company and agent, routing fields
 * such as domain, name, priority and domain service, an XML payload, a processing flag and
 * timestamps.
 */
package com.mitebex.apex.model.apia;

public interface OutboundMessage
{   
    public long getCompanyId();
    public void setCompanyId(long companyId);

    public String getAgentExternalId();
    public void setAgentExternalId(String agentExternalId);

    public String getDomain();
    public void setDomain(String domain);

    public String getName();
    public void setName(String name);

    public String getPriority();
    public void setPriority(String priority);

    public String getAPXML();
    public void setAPXML(String xml);

    public String getDomainService();
    public void setDomainService(String domainService);

    public boolean isProcessing();
    public void setProcessing(boolean isProcessing);

    /**
     * Only a setter is declared for the access time, so code holding this interface can record it
     * but cannot read it back.
     */
    public void setAccesstime(long accessTime);

    /**
     * Time that this message was saved
     */
    public long getSaveTime();
    public void setSaveTime(long saveTime);
}
