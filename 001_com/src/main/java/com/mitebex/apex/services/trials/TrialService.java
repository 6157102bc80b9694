/*
 * Two trial operations the promotion service calls: creating a CNS API key for an org and fetching
 * its user service provider for a device type.
 */
package com.mitebex.apex.services.trials;

import com.mitebex.apex.exceptions.TrialException;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.location.Organization;

public interface TrialService {

    void generateCNSApiKeyForOrganization(Organization org) throws TrialException;

    OrgUserServiceProvider getOrgUserServiceProviderByDeviceType(Organization organization, DeviceType deviceType) throws TrialException;
}
