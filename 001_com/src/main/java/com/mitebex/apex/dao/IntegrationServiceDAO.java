/*
 * Declares lookups, listings, bulk deletion, a name uniqueness check and a count for integration
 * services.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.List;

public interface IntegrationServiceDAO extends GenericDAO {
    /**
     * Three get overloads: by service name and EventDomain, by subject, company and version, and
     * by numeric id.
     */
    public IntegrationService get(String serviceName, EventDomain domain);

    IntegrationService get(String subject, String company, String version);

    List<IntegrationService> getIntegrationServices(final Organization org);

    List<IntegrationService> getIntegrationServices();

    List<IntegrationService> getIntegrationServicesForDomain(EventDomain domain);

    IntegrationService get(Long serviceId);

    void deleteAll(Collection<Long> ids, long orgId);

    /**
     * id and companyId are boxed Long, so the type admits null.
     */
    boolean isIntegrationServiceNameUnique(String serviceName, Long id, Long companyId);

    int getNumberOfIntegrationServices();
}
