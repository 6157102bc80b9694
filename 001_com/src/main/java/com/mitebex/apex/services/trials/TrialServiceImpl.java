/*
 * Sets up a text-phone provider's API key for an organization. The method first derives a hostname
 * from the organization's webserver URL. It then looks up the organization's TEXT_PHONE provider
 * record and asks the CNS client for a key for that hostname. Finally it stores the key and the
 * hostname on the record and saves it. The three collaborators are injected through setters and
 * must all be set before either service method runs.
 */
package com.mitebex.apex.services.trials;

import com.mitebex.apex.exceptions.TrialException;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.quabelor.customerconfig.CustomerConfigRegistrationService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class TrialServiceImpl implements TrialService {
    /**
     * Filled as device type name, then organization id, then organization name.
     */
    private static final String ERROR_FINDING_USP = "Unable to find %s service provider for Org %s-%s.";

    private OrganizationService organizationService;

    private ServiceProviderService providerService;
    private CnsApiClient cnsApiClient;

    @Override
    public void generateCNSApiKeyForOrganization(Organization org) throws TrialException {
        String companyWebserverUrl = organizationService.getWebserverUrl(org.getId());
        // The hostname part of the URL serves both as the key request argument and as the stored
        // client id.
        String companyHostname = CustomerConfigRegistrationService.getHostnamePart(companyWebserverUrl);

        // The lookup runs before any key is requested, so a missing provider raises TrialException
        // without contacting the CNS client.
        OrgUserServiceProvider orgServiceProvider = getOrgUserServiceProviderByDeviceType(org, DeviceType.TEXT_PHONE);

        String apiKey = cnsApiClient.generateCNSApiKey(companyHostname);
        orgServiceProvider.setApiKey(apiKey);
        orgServiceProvider.setClientId(companyHostname);

        // Saved only after both fields are set, so the record is persisted with the key and client
        // id together.
        providerService.saveOrUpdate(orgServiceProvider);
    }

    @Override
    public OrgUserServiceProvider getOrgUserServiceProviderByDeviceType(Organization org, DeviceType deviceType) throws TrialException{
        // The lookup is by organization name, while the error message reports both the id and the
        // name.
        List<OrgUserServiceProvider> orgServiceProviders = providerService.getOrgUserServiceProviderByOrgNameDeviceType(org.getName(), deviceType);
        // Both a null result and an empty list count as not found.
        if (CollectionUtils.isEmpty(orgServiceProviders)) {
            throw new TrialException(String.format(ERROR_FINDING_USP, deviceType.getFormattedName(), org.getId(), org.getName()));
        }

        // When several providers match, the first in the returned order is used and the rest are
        // ignored.
        return orgServiceProviders.get(0);
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setProviderService(ServiceProviderService providerService) {
        this.providerService = providerService;
    }

    public void setCnsApiClient(CnsApiClient cnsApiClient) {
        this.cnsApiClient = cnsApiClient;
    }
    
}
