/*
 * Resolves organization languages for synchronization by name, caching each lookup per reference
 * key, and derives an external key from a language object's name.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.HashMap;
import java.util.Map;

public class DataSyncLanguageServiceImpl extends AbstractSimpleDataSynchronizationService {

	private OrganizationService organizationService;
	
	
    /**
     * Lives as long as this service instance; entries are never evicted or refreshed.
     */
    private final Map<String, OrgLanguage> cache = new HashMap<String, OrgLanguage>();
	
	@Override
	public Object getModelObjectByReferenceKey(String referenceKey) {
		
		// containsKey, not a null check, decides whether to query, so a null result is cached too
		// and a missing language is looked up only once per key.
		if (!cache.containsKey(referenceKey)) {
			cache.put(referenceKey, getOrganizationService()
					.getOrgLanguageByOrgIdName(getOrgId(),
							referenceKey));
		}

		return cache.get(referenceKey);
	}
	
	@Override
	public String getExternalKey(Object modelObject) {
		if (modelObject instanceof OrgLanguage) {
			// The external key is the name of the wrapped language, which makes it the same kind
			// of value that getModelObjectByReferenceKey accepts.
			return ((OrgLanguage) modelObject).getLanguage().getName();
		} else {
			throw logWrongClass(modelObject.getClass());
		}
	}
	
	@Override
	public Class<OrgLanguage> getModelObjectClass() {
		return OrgLanguage.class;
	}
	
	public OrganizationService getOrganizationService() {
		return organizationService;
	}

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}
}
