package com.mitebex.apex.services.apia;

import com.mitebex.apex.model.agent.integration.IntegrationAgentService;

/**
 * IntegrationServiceCallService - Calls an Agent to perform a specific Integration Service.
 */
public interface IntegrationServiceCallService {
    /**
     * <p>Attempts to call an Agent to perform an Integration Service. The Agent is chosen using the following process:</p>
     * <p>
     * - Retrieve all active Agent bindings for the service name
     * <li>If an Agent ID is given and that Agent is active and bound to the service, it is tried first.
     * <li>The remaining active Agents bound to the service are tried in random order.
     * <li>If the only bindings are paused/inactive, then an exception will be thrown.
     * <li>If no Agent is bound to the service, an exception will be thrown.
     * <p>The following is the process to attempt to send the message.
     * <li>Each possible Agent will be tried in sequence.
     * <li>The first Agent that doesn't throw an exception will be used.
     * <li>If all of the agents throw an exception, then an exception is thrown.
     * <p>
     * @param agentId The ID of the Agent to try first for the service. If not given, a valid agent is chosen at random.
     * @param companyName The name of the Company that owns the service.
     * @param domain The domain of the service.
     * @param name The name of the service.
     * @param stub The Stub used to produce the result.
     * @return The result of the call to the service
     * @throws AlarmPointNullArgumentException If {@code companyName}, {@code domain}, {@code name} or {@code stub}
     *                               are {@code null}.
     * @throws AlarmPointInvalidArgumentException If the service is not configured in the system.
     * @throws AlarmPointInvalidStateException If there is no active agent binding for the service.
     * @throws AlarmPointRuntimeException If the service failed on all agents
     */
    public <T> T callService(String agentId, String companyName, String domain, String name, Stub<T> stub) throws Exception;

    /**
     * This interface's abstract method is called for each Agent bound to the target service. The return of the
     * method is returned to the caller to <tt>callService()</tt>
     */
    public interface Stub<T> {
        /**
         * Called once per candidate binding, in order. Returning normally ends the search;
         * throwing moves on to the next agent.
         */
        public T call(IntegrationAgentService agentService) throws Exception;
    }
}
