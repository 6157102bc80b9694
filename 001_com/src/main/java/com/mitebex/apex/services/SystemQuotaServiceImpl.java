/*
 * Builds a SystemQuotas snapshot that sets each licensed limit the license registry supplies next
 * to the matching usage count read from the device, integration-service and subscription DAOs.
 * getSystemQuotas is the only method with logic; the rest are accessors for the four
 * collaborators. Those collaborators are plain fields filled through the setters, so every one
 * must be set before getSystemQuotas runs, or it fails with a NullPointerException on the first
 * one it reaches. Limits whose license is absent stay at whatever the new SystemQuotas object
 * starts with, but the four usage counts are always set.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.IntegrationServiceDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.licensing.LicenseComponentRegistry;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.model.SystemQuotas;
import com.mitebex.apex.services.view.SystemQuotaService;

public class SystemQuotaServiceImpl implements SystemQuotaService {

    /**
     * Queried for each licensed limit, with each component looked up twice: once for the null
     * check and once to read its value.
     */
    private LicenseComponentRegistry licenseComponentRegistry;
    private SubscriptionDAO subscriptionDAO;
    private IntegrationServiceDAO integrationServiceDAO;
    private DeviceDAO deviceDAO;
    
    
    @Override
    public SystemQuotas getSystemQuotas()
    {
        SystemQuotas systemQuotas = new SystemQuotas();

        // A limit is copied only when the registry returns a license for its component, so a
        // missing license never causes a null dereference here.
        if (licenseComponentRegistry.getLicense(LicensedComponent.NUMBER_OF_DEVICES_PER_USER) != null) {
            systemQuotas.setMaxDevicePerUser(licenseComponentRegistry.getLicense(LicensedComponent.NUMBER_OF_DEVICES_PER_USER).getValue());
        }
        if (licenseComponentRegistry.getLicense(LicensedComponent.NUMBER_OF_EVENT_DOMAINS) != null) {
            // Worked values for the adjustment below: 10 becomes 4, 7 becomes 1, and any of 6, 5
            // or 0 becomes 0.
            int maxEventDomains = licenseComponentRegistry.getLicense(LicensedComponent.NUMBER_OF_EVENT_DOMAINS).getValue();
            // -1 is passed through as is; otherwise six are taken off, never going below zero
            if(maxEventDomains != -1 )
            {
                if(maxEventDomains > 6)
                {
                    maxEventDomains = maxEventDomains - 6;
                }
                else
                {
                    maxEventDomains = 0;
                }
            }
            
            systemQuotas.setMaxEventDomains(maxEventDomains);
        }
        if (licenseComponentRegistry.getLicense(LicensedComponent.NUMBER_OF_INTEGRATION_SERVICES) != null) {
            systemQuotas.setMaxIntegrationServices(licenseComponentRegistry.getLicense(LicensedComponent.NUMBER_OF_INTEGRATION_SERVICES).getValue());
        }
        if (licenseComponentRegistry.getLicense(LicensedComponent.NUMBER_OF_SUBSCRIPTION_PANELS) != null) {
            systemQuotas.setMaxSubscriptionPanels(licenseComponentRegistry.getLicense(LicensedComponent.NUMBER_OF_SUBSCRIPTION_PANELS).getValue());
        }
        
        // Total registered devices
        systemQuotas.setTotalNumberDevice(deviceDAO.getDeviceCount());
        
        // Total integration services
        systemQuotas.setUsedIntegrationServices(integrationServiceDAO.getNumberOfIntegrationServices());
        
        // Total used service domains
        systemQuotas.setUsedEventDomains(subscriptionDAO.getSystemUserEventDomainCount());
        
        // Total used subscription panels
        systemQuotas.setUsedSubscriptionPanels(subscriptionDAO.getSystemActiveSubscriptionDomainCount());
        
        return systemQuotas;
    }


    /**
     * @return the licenseComponentRegistry
     */
    public LicenseComponentRegistry getLicenseComponentRegistry() {
        return licenseComponentRegistry;
    }


    /**
     * @param licenseComponentRegistry the licenseComponentRegistry to set
     */
    public void setLicenseComponentRegistry(
            LicenseComponentRegistry licenseComponentRegistry) {
        this.licenseComponentRegistry = licenseComponentRegistry;
    }


    /**
     * @return the deviceDAO
     */
    public DeviceDAO getDeviceDAO() {
        return deviceDAO;
    }

    /**
     * @param deviceDAO the deviceDAO to set
     */
    public void setDeviceDAO(DeviceDAO deviceDAO) {
        this.deviceDAO = deviceDAO;
    }

    /**
     * @return the subscriptionDAO
     */
    public SubscriptionDAO getSubscriptionDAO() {
        return subscriptionDAO;
    }

    /**
     * @param subscriptionDAO the subscriptionDAO to set
     */
    public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
        this.subscriptionDAO = subscriptionDAO;
    }


    /**
     * @return the integrationServiceDAO
     */
    public IntegrationServiceDAO getIntegrationServiceDAO() {
        return integrationServiceDAO;
    }


    /**
     * @param integrationServiceDAO the integrationServiceDAO to set
     */
    public void setIntegrationServiceDAO(IntegrationServiceDAO integrationServiceDAO) {
        this.integrationServiceDAO = integrationServiceDAO;
    }


    

}
