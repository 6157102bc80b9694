/*
 * Resolves per-organization user service providers by name for synchronization, caching each
 * lookup per reference key, and uses a provider's name as its external key.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.services.view.ServiceProviderService;

import java.util.HashMap;
import java.util.Map;

public class DataSyncServiceProviderServiceImpl extends
		AbstractSimpleDataSynchronizationService {

	ServiceProviderService serviceProviderService;
	
    /**
     * Lives as long as this service instance; entries are never evicted or refreshed.
     */
    private final Map<String, OrgUserServiceProvider> cache = new HashMap<String, OrgUserServiceProvider>();
	
	@Override
	public Object getModelObjectByReferenceKey(String referenceKey) {
		
		// containsKey decides whether to query, so a null result is cached as well and an unknown
		// provider name is looked up only once.
		if (!cache.containsKey(referenceKey)) {
			OrgUserServiceProvider p = getServiceProviderService()
					.getOrgUserServiceProviderByOrgName(getOrgId(),
							referenceKey);
			cache.put(referenceKey, p);
		}

		return cache.get(referenceKey);
	}
	
	@Override
	public String getExternalKey(Object modelObject) {
		// Any other type raises the exception that logWrongClass returns; the name returned below
		// matches the key that getModelObjectByReferenceKey looks up.
		if (!(modelObject instanceof OrgUserServiceProvider)) {
			throw logWrongClass(modelObject.getClass());
		}

		return ((OrgUserServiceProvider) modelObject).getName();
	}
	
	@Override
	public Class<OrgUserServiceProvider> getModelObjectClass() {
		return OrgUserServiceProvider.class;
	}
	
	public ServiceProviderService getServiceProviderService() {
		return serviceProviderService;
	}
	public void setServiceProviderService(
			ServiceProviderService serviceProviderService) {
		this.serviceProviderService = serviceProviderService;
	}

}
