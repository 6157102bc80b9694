/*
 * Declares persistence for integration agents, their per-organization access control, their linked
 * services and an injection counter per organization.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.agent.integration.IntegrationAgent;
import com.mitebex.apex.model.agent.integration.IntegrationAgentAccessControl;
import com.mitebex.apex.model.agent.integration.IntegrationAgentStatus;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IntegrationAgentDAO extends GenericDAO {
    void updateRegistration(String agentId, String registration);

    /**
     * Agents are fetched by String id here but deleted below by a collection of Long ids.
     */
    IntegrationAgent get(String id);

    void deleteAll(Collection<Long> ids);

    List<IntegrationAgent> getAllForCompany(String company);

    List<IntegrationAgent> getAll();

    List<String> getAllIds();

    List<IntegrationAgent> getIntegrationAgents(long orgId, List<IntegrationAgentStatus> statuses);

    void updateIntegrationAgentFriendlyName(long integrationAgentId, String name);

    /**
     * The overload without orgId returns an access-control record with no organization given.
     */
    IntegrationAgentAccessControl getIntegrationAgentAcssCtrl(long orgId);

    IntegrationAgentAccessControl getIntegrationAgentAcssCtrl();

    void saveOrUpdateIntegrationAgentAcssCtrl(IntegrationAgentAccessControl agentAcssCtrl);

    void deleteAll();

    int getNumberIntegrationAgents();

    /**
     * Reads the allowed injection count for an organization; recordInjectionCount adds a request
     * count for the same organization.
     */
    int getAllowedInjectionsInWindow(Organization organization);

    void recordInjectionCount(Organization organization, int requestCount);

    void updateServices(IntegrationAgent agent, Set<IntegrationService> services);
}
