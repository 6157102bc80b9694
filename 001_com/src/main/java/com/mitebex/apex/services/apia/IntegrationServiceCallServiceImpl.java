package com.mitebex.apex.services.apia;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointNullArgumentException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.exceptions.AlarmPointUninitializedException;
import com.mitebex.apex.model.agent.integration.IntegrationAgent;
import com.mitebex.apex.model.agent.integration.IntegrationAgentService;
import com.mitebex.apex.model.agent.integration.IntegrationAgentStatus;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.agent.integration.IntegrationServiceStatus;
import com.mitebex.apex.services.IntegrationManagementService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IntegrationServiceCallServiceImpl - Implementation of a service that calls an Agent to perform a specific Integration
 * Service.
 */
public class IntegrationServiceCallServiceImpl implements IntegrationServiceCallService {
    private IntegrationManagementService integrationManagementService;

    /**
     * Sets the IntegrationManagementService.
     *
     * @param integrationManagementService The IntegrationManagementService.
     * @throws AlarmPointNullArgumentException If {@code integrationManagementService} is {@code null}.
     */
    public void setIntegrationManagementService(IntegrationManagementService integrationManagementService) {
        if (integrationManagementService == null) {
            throw new AlarmPointNullArgumentException("integrationManagementService");
        }
        this.integrationManagementService = integrationManagementService;
    }

    /**
     * <p>{@inheritDoc}</p>
     * <p>
     * Calls an Agent to perform a service, handling failures to send.
     *
     * @param agentId The ID of the Agent to try first for the service.
     * @param companyName The name of the Company that owns the service.
     * @param domain The domain of the service.
     * @param name The name of the service.
     * @param stub The Stub used to produce the result.
     * @return The return set by the stub
     * @throws AlarmPointNullArgumentException If {@code companyName}, {@code domain}, {@code name} or {@code stub}
     *                               are {@code null}.
     * @throws AlarmPointInvalidArgumentException If the service is not configured in the system.
     * @throws AlarmPointInvalidStateException If there is no active agent binding for the service.
     * @throws AlarmPointRuntimeException If the service failed on all agents
     */
    @Override
    public <T> T callService(String agentId, String companyName, String domain, String name, Stub<T> stub) throws Exception {
        if (companyName == null) {
            throw new AlarmPointNullArgumentException("companyName");
        } else if (domain == null) {
            throw new AlarmPointNullArgumentException("domain");
        } else if (name == null) {
            throw new AlarmPointNullArgumentException("name");
        } else if (stub == null) {
            throw new AlarmPointNullArgumentException("stub");
        }
        // Never empty: getActiveBindings throws when no binding is eligible, so the loop runs at
        // least once.
        List<IntegrationAgentService> bindings = getActiveBindings(agentId, companyName, domain, name);
        List<String> exceptions = new ArrayList<String>();
        for (IntegrationAgentService agentService : bindings) {
            try {
                return stub.call(agentService);
            } catch (Exception ex) {
                exceptions.add(agentService.getUrl() + ": " + ex);
            }
        }
        // This is reached only when every binding threw. The message lists each agent URL with its
        // exception, in the order they were tried.
        throw new AlarmPointRuntimeException(LogMessages.ALL_ACTIVE_SERVICES_FAILED.getLogMessage(ServiceUtil.getServiceID(domain, name),
                exceptions));
    }

    /**
     * Gets the IntegrationManagementService.
     *
     * @return The IntegrationManagementService.
     * @throws AlarmPointUninitializedException if {@code integrationManagementService} is {@code null}.
     */
    private IntegrationManagementService getIntegrationManagementService() {
        if (integrationManagementService == null) {
            throw new AlarmPointUninitializedException("integrationManagementService");
        }
        return integrationManagementService;
    }

    /*
     * Helper methods
     */
    private List<IntegrationAgentService> getActiveBindings(String agentId, String companyName, String domain, String name) {
        assert companyName != null;
        assert domain != null;
        assert name != null;
        // All keys are trimmed and lower-cased before lookup, so matching ignores case and
        // surrounding spaces. A null agentId becomes "", which normally matches no external
        // identifier, so no agent is preferred.
        agentId = (agentId != null) ? agentId.trim().toLowerCase() : "";
        companyName = companyName.trim().toLowerCase();
        domain = domain.trim().toLowerCase();
        name = name.trim().toLowerCase();
        IntegrationService service = getIntegrationManagementService().getIntegrationService(companyName, name, domain);
        if (service == null) {
            throw new AlarmPointInvalidArgumentException(LogMessages.UNRECOGNIZED_SERVICE.getLogMessage(
                    ServiceUtil.getServiceID(domain, name)));
        }
        List<IntegrationAgentService> agentServices = new ArrayList<IntegrationAgentService>();
        for (IntegrationAgent agent : service.getAgents()) {
            // Both the agent and its binding for this service must be ACTIVE. A binding that is
            // paused at either level is skipped.
            if (agent.getStatus() != IntegrationAgentStatus.ACTIVE) {
                continue;
            }
            // The binding is looked up by the agent's full name for this domain and service. An
            // agent with no such entry is skipped.
            IntegrationAgentService agentService = (IntegrationAgentService) agent.getAgentIntegrationServices().get(agent.getFullName(domain, name));
            if (agentService != null && agentService.getStatus() == IntegrationServiceStatus.ACTIVE) {
                agentServices.add(agentService);
            }
        }
        // This also covers a service that has agents but none eligible. An unknown service has
        // already failed above with a different exception.
        if (agentServices.isEmpty()) {
            throw new AlarmPointInvalidStateException(LogMessages.NO_ACTIVE_SERVICE.getLogMessage(ServiceUtil.getServiceID(domain, name)));
        }
        // Random order, with the requested agent (if any) moved to the front.
        Collections.shuffle(agentServices);
        for (int i = 0; i < agentServices.size(); i++) {
            IntegrationAgentService curService = agentServices.get(i);
            // Only the first match is moved to the front; the rest keep their shuffled order. The
            // comparison ignores case, matching the lower-casing above.
            if(curService.getAgent().getExternalIdentifier().equalsIgnoreCase(agentId)) {
                Collections.swap(agentServices, 0, i);
                break;
            }
        }
        return agentServices;
    }
}
