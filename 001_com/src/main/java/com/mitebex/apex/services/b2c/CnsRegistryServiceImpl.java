/*
 * Implements the CNS registry service, mostly by forwarding each call to an injected
 * CnsRegistryDAO. It adds two steps of its own: on saveOrUpdate it resolves the organization by
 * name and attaches it before saving, and it generates API keys as random UUID strings. Both DAOs
 * must be set through their setters before any method is used.
 */
package com.mitebex.apex.services.b2c;

import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.model.b2c.CnsRegistry;
import com.mitebex.apex.model.b2c.CnsRegistryDAO;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.UuidGeneratorHelper;

import java.util.List;

public class CnsRegistryServiceImpl implements CnsRegistryService {

    private CnsRegistryDAO cnsRegistryDAO;
    private OrganizationDAO organizationDAO;

    @Override
    public CnsRegistry findByClientId(String clientId) {
        return getCnsRegistryDAO().findByClientId(clientId);
    }

    @Override
    public CnsRegistry findByServiceName(String serviceName) {
        return getCnsRegistryDAO().findByServiceName(serviceName);
    }

    @Override
    public CnsRegistry findAndUpdateBilling(String apiKey, String clientCode) {
        return getCnsRegistryDAO().findAndUpdateBilling(apiKey, clientCode);
    }

    @Override
    public CnsRegistry findAndUpdateBilling(String apiKey) {
        return getCnsRegistryDAO().findAndUpdateBilling(apiKey);
    }

    @Override
    public CnsRegistry findByApiKey(String apiKey) {
        return getCnsRegistryDAO().findByApiKey(apiKey);
    }

    @Override
    public boolean hasClientId(String clientId) {
        return getCnsRegistryDAO().hasClientId(clientId);
    }

    @Override
    public boolean hasServiceName(String serviceName) {
        return getCnsRegistryDAO().hasServiceName(serviceName);
    }

    @Override
    public CnsRegistry saveOrUpdate(CnsRegistry registry, String orgName) {
        // Whatever organization the registry had is replaced by the result of the name lookup
        // before saving. The caller's object is changed in place and then saved.
        Organization org = getOrganizationDAO().getOrganizationByName(orgName);
        registry.setOrganization(org);
        return getCnsRegistryDAO().saveOrUpdate(registry);
    }

    @Override
    public CnsRegistry setApiKeyAndUpdate(CnsRegistry registry) {
        // Each call writes a new key over any existing one and saves it, so the earlier key is no
        // longer on the stored registry.
        return getCnsRegistryDAO().saveOrUpdate(generateApiKey(registry));
    }

    @Override
    public CnsRegistry generateApiKey(CnsRegistry registry) {
        // Changes the given registry in place and returns that same instance without saving it.
        // Callers that need the key stored must save it themselves, as setApiKeyAndUpdate does.
        registry.setApiKey(UuidGeneratorHelper.uuid().toString());
        return registry;
    }

    @Override
    public List<CnsRegistry> getRegistries() {
        return getCnsRegistryDAO().getRegistries();
    }

    @Override
    public boolean isUnique(CnsRegistry registry) {
        return getCnsRegistryDAO().isUnique(registry);
    }

    @Override
    public void delete(List<GwtFriendlyUuid> id) {
        getCnsRegistryDAO().delete(id);
    }

    public CnsRegistryDAO getCnsRegistryDAO() {
        return cnsRegistryDAO;
    }

    public void setCnsRegistryDAO(CnsRegistryDAO cnsRegistryDAO) {
        this.cnsRegistryDAO = cnsRegistryDAO;
    }

    public OrganizationDAO getOrganizationDAO() {
        return organizationDAO;
    }

    public void setOrganizationDAO(OrganizationDAO organizationDAO) {
        this.organizationDAO = organizationDAO;
    }
}
