package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.services.view.AccessService;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to hold methods used by Synchronization service implementations for the
 * AdministrativeGroup object.
 */
public class DataSyncAccessServiceImpl extends AbstractSimpleDataSynchronizationService {
    /**
     * The access service.
     */
    private AccessService accessService;

    /**
     * Cache of administrative groups.
     */
    private final Map<String, AdministrativeGroup> cache = new HashMap<String, AdministrativeGroup>();

    @Override
    public Object getModelObjectByReferenceKey(final String referenceKey) {
        // Look up each reference key once and reuse the cached result.
        if (!this.cache.containsKey(referenceKey)) {
            // Null results are cached as well, so a group missing on first lookup stays missing.
            // The cache is never cleared and is not keyed by org, so entries can outlive a change
            // of org.
            this.cache.put(referenceKey,
                    this.getAccessService().getAdministrativeGroupByOrgName(this.getOrgId(), referenceKey));
        }
        return this.cache.get(referenceKey);
    }

    @Override
    public String getExternalKey(final Object modelObject) {
        // The group's name serves as its external key, matching the name-based lookup above.
        return ((AdministrativeGroup)modelObject).getName();
    }

    @Override
    public Class<AdministrativeGroup> getModelObjectClass() {
        return AdministrativeGroup.class;
    }

    public AccessService getAccessService() {
        return this.accessService;
    }

    public void setAccessService(final AccessService accessService) {
        this.accessService = accessService;
    }
}
