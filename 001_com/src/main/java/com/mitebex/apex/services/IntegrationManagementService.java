/*
 * Declares the operations for managing integration agents, the integration services they offer,
 * per-agent access control records and per-organization injection counts. Agent ids are Strings in
 * agent lookup, agent deletion and some service lookups. They are long or Long in access control,
 * friendly-name updates, service deletion and name-uniqueness checks, so callers must convert
 * between the two forms. A service can be fetched by its id, or by name together with an agent, an
 * event domain or an organization.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.agent.integration.IntegrationAgent;
import com.mitebex.apex.model.agent.integration.IntegrationAgentAccessControl;
import com.mitebex.apex.model.agent.integration.IntegrationAgentStatus;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IntegrationManagementService {

    void updateRegistration(String agentId, String registration);
    IntegrationAgent getIntegrationAgent(String agentId);
    void saveOrUpdateIntegrationAgent(IntegrationAgent agent);
    void deleteIntegrationAgents(Collection<String> idsToDelete);
    List<IntegrationAgent> getAllIntegrationAgentsForCompany(String integrationCompanyName);
    List<IntegrationAgent> getAllIntegrationAgents();
    
    List<String> getAllIntegrationAgentIds();
    
    IntegrationService getIntegrationService(String id);
	/**
	 * This overload and the next differ only in their third parameter, an adaptor type String or
	 * an acting Person, so a bare null literal there will not compile as ambiguous.
	 */
	IntegrationService getIntegrationService(String name, String agentId, String adaptorType);
	IntegrationService getIntegrationService(String name, String agentId, Person actor);
	IntegrationService getIntegrationService(String name, EventDomain domain);
	List<IntegrationService> getIntegrationServices(Organization org);
	
    List<IntegrationService> getIntegrationServices();
	List<IntegrationService> getIntegrationServicesForDomain(EventDomain domain);

	void saveOrUpdateIntegrationService(IntegrationService integrationService);
	void deleteIntegrationServices(Collection<String> idsToDelete, long agentId);
    
	boolean isIntegrationServiceNameUnique(String serviceName, Long serviceId, Long agentId);
	
    IntegrationAgentAccessControl getIntegrationAgentAcssCtrl(long agentId);
    IntegrationAgentAccessControl getIntegrationAgentAcssCtrl();
    void saveOrUpdateIntegrationAgentAcssCtrl(IntegrationAgentAccessControl integrationAgentAcssCtrl);

    boolean hasValidMobileGatewayLicensing();
    List<IntegrationService> getIntegrationServicesForAgent
    	(IntegrationAgent agent);
    List<IntegrationAgent> getIntegrationAgentsForService
    	(IntegrationService format);

    List<IntegrationAgent> getIntegrationAgents(long orgId, List<IntegrationAgentStatus> status);

    void updateIntegrationAgentFriendlyName(long agentId, String friendlyName);

    /**
     * Unlike the overload taking an EventDomain, this one takes the domain as a String and adds a
     * boxed organization id.
     */
    IntegrationService getIntegrationService(String name, String domain, Long orgId);

    /**
     * Pairs with saveInjectionCount to read and store one organization's injection count as a
     * plain int.
     */
    int getInjectionsInWindow(Organization org);

    void saveInjectionCount(Organization org, int count);

    /**
     * The new services arrive as a Set, so duplicates in the caller's collection are merged before
     * the implementation sees them.
     */
    void updateServices(IntegrationAgent integrationAgent, Set<IntegrationService> newServices);

    String getIntegrationAgentSecret(Long orgId);
}
