/*
 * Models one registry row: client id, service name, owning organization, ordering position, API
 * key, rate limit and billing id, identified by a UUID from its base class. It converts to and
 * from CnsRegistryRowDTO. The DTO constructor copies every field except the organization and API
 * key. getDTO exports the organization's name and only whether an API key is present, never the
 * key itself.
 */
package com.mitebex.apex.model.b2c;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.admin.CnsRegistryRowDTO;
import com.quabelor.reb.helper.AbstractModelWithUuid;

public class CnsRegistry extends AbstractModelWithUuid {
    
    private static final long serialVersionUID = -6028125107107280999L;
    private String clientId;
    private String serviceName;
    private Organization organization;
    /**
     * -1 marks an unassigned position; CnsRegistryDAOImpl.saveOrUpdate replaces any negative value
     * with the next free position before saving.
     */
    private int position = -1;
    private String apiKey;
    private int rateLimit;
    private String billingId;
    
    public CnsRegistry() {
        super();
    }

    /**
     * Organization and API key stay null here, so setOrganization must be called before getDTO,
     * which reads the organization's name. A null key lets saveOrUpdate keep the key already
     * stored for the same UUID.
     */
    public CnsRegistry(CnsRegistryRowDTO dto) {
        this.clientId = dto.getClientId();
        this.serviceName = dto.getServiceName();        
        this.position = dto.getPosition();
        this.rateLimit = dto.getRateLimit();
        this.billingId = dto.getBillingId();
        this.setUuid(dto.getUuid());
    }
    
    public CnsRegistryRowDTO getDTO() {
        CnsRegistryRowDTO dto = new CnsRegistryRowDTO();
        dto.setClientId(this.clientId);
        dto.setServiceName(this.serviceName);
        dto.setCompanyName(this.organization.getName());
        dto.setUuid(this.getUuid());
        dto.setPosition(this.position);
        // Ensure the API Key is not empty before marking that the row already has one.
        dto.setApiKeyPresent(!(StringUtility.isEmptyString(this.apiKey)));
        dto.setRateLimit(this.rateLimit);
        dto.setBillingId(this.billingId);
        return dto;
    }
    
    public String getClientId() {
        return clientId;
    }
    
    public String getServiceName() {
        return serviceName;
    }
   
    public Organization getOrganization() {
        return organization;
    }
    
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public int getRateLimit() {
        return rateLimit;
    }

    public void setRateLimit(int rateLimit) {
        this.rateLimit = rateLimit;
    }

    public String getBillingId() {
        return billingId;
    }

    public void setBillingId(String billingId) {
        this.billingId = billingId;
    }
}
