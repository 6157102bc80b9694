package com.mitebex.apex.services.b2c;

import com.mitebex.apex.model.b2c.CnsRegistry;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;

/**
 * Lookup and maintenance of CNS registry entries, keyed by client ID, service name, or API key.
 */
public interface CnsRegistryService {

    CnsRegistry findByClientId(String clientId);

    CnsRegistry findByServiceName(String serviceName);

    /**
     * Judging by its name, this may update billing state, so it should not be used as a plain
     * read.
     */
    CnsRegistry findAndUpdateBilling(String apiKey, String clientCode);

    CnsRegistry findAndUpdateBilling(String apiKey);

    CnsRegistry findByApiKey(String apiKey);

    boolean hasClientId(String clientId);

    boolean hasServiceName(String serviceName);

    /**
     * Save or update and returns the the inserted or updated object.
     *
     * @param registry
     * @param orgName
     * @return the object that was created.
     */
    CnsRegistry saveOrUpdate(CnsRegistry registry, String orgName);

    /**
     * Generate an api key on a cnsRegistry and update the registry.
     *
     * @param cnsRegistry
     *            the CnsRegistry to update
     * @return the updated CnsRegistry
     */
    CnsRegistry setApiKeyAndUpdate(CnsRegistry cnsRegistry);

    /**
     * Generate a api key for the given cnsRegistry.
     *
     * @param cnsRegistry
     *            the CnsRegistry
     * @return the CnsRegistry with the generated api key
     */
    CnsRegistry generateApiKey(CnsRegistry cnsRegistry);

    /**
     * Is the name or display name on the registry not used by any other registry.
     *
     * @param registry
     *            the CnsRegistry
     * @return true if no conflict
     */
    boolean isUnique(CnsRegistry registry);

    /**
     * Delete the {@link CnsRegistry} instances with the given list of UUIDs
     *
     * @param registryUuids
     *            the list of UUIDs
     */
    void delete(List<GwtFriendlyUuid> registryUuids);

    /**
     *
     * @return a list of all registries
     */
    List<CnsRegistry> getRegistries();

}
