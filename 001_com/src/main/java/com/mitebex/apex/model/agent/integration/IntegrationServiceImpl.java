/*
 * Represents one integration service in an event domain, backed by a set of agents that each
 * report its state. getStatus combines the agents' reports into one status using the precedence in
 * IntegrationServiceStatus, and turns a stale active report into FAILED. The service passes its
 * current timestamp to any agent that has none. The latest agent heartbeat is cached and cleared
 * whenever the agent set is replaced. Two nested comparators order services by name, or by event
 * domain and then name.
 */
package com.mitebex.apex.model.agent.integration;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Country;
import com.mitebex.foundation.log.LogProxy;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class IntegrationServiceImpl extends AlarmPointModelObject implements
        IntegrationService {

    private static final long serialVersionUID = 3941641645156915078L;

    private String name;

    private String description;

    private String homePage;

    private EventDomain eventDomain;

    /**
     * Created lazily by getAgents; setAgents may replace it with any set.
     */
    private Set<IntegrationAgent> agents;

    /**
     * Reference time handed to agents that have none of their own; the two-argument setter can
     * also push it to every agent.
     */
    private Timestamp currentTimestamp;

    /**
     * Cache of the latest agent lastAlive value, filled on demand by getMostRecentHeartbeat.
     */
    private Timestamp mostRecentHeartbeat;

    /**
     * The default true lets every person access the service until it is switched off and roles
     * take effect.
     */
    private Boolean anyRoleAccess = true;

    private Set<AdministrativeGroup> roles;

    public IntegrationServiceImpl(EventDomain eventDomain) {
        setEventDomain(eventDomain);
    }

    public IntegrationServiceImpl() {

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public EventDomain getEventDomain() {
        return eventDomain;
    }

    public void setEventDomain(EventDomain eventDomain) {
        this.eventDomain = eventDomain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public IntegrationServiceStatus getStatus(long heartbeatThreshold) {
        // Starting at SHUTDOWN, the lowest precedence, means a service with no agents, or only
        // agents reporting null, stays SHUTDOWN.
        IntegrationServiceStatus currentStatus = IntegrationServiceStatus.SHUTDOWN;
        IntegrationServiceStatus potentialStatus;
        for(IntegrationAgent agent : getAgents()) {
            // Agents without a timestamp take the service's timestamp before they are asked for
            // status.
            if(agent.getCurrentTimestamp() == null) {
                agent.setCurrentTimestamp(getCurrentTimestamp());
            }
            potentialStatus = agent.getStatus(getEventDomain().getName(), getName());
            if(potentialStatus == null) {
                continue;
            }
            if(potentialStatus == IntegrationServiceStatus.ACTIVE) {
                // An active report with a stale heartbeat becomes FAILED, which ranks above
                // SHUTDOWN only.
                if(agent.isHeartbeatStale(heartbeatThreshold)) {
                    potentialStatus = IntegrationServiceStatus.FAILED;
                }
            }
            // Keeps the highest-precedence report so far; e.g. reports of INACTIVE then SUSPENDED
            // move the result from SHUTDOWN (index 5) to INACTIVE (3) to SUSPENDED (1).
            if(potentialStatus.supercedes(currentStatus)) {
                currentStatus = potentialStatus;
            }
            if(currentStatus == IntegrationServiceStatus.ACTIVE) {
                // that's the best - no need to look further
                break;
            }
        }
        return currentStatus;
    }

    /**
     * Creating the set on first access lets callers add agents without a null check.
     */
    public Set<IntegrationAgent> getAgents() {
        if (agents == null) {
            agents = new HashSet<IntegrationAgent>();
        }
        return agents;
    }

    public void setAgents(Set<IntegrationAgent> agents) {
        // Clearing the heartbeat cache makes the next getMostRecentHeartbeat rescan the new
        // agents.
        mostRecentHeartbeat = null;
        this.agents = agents;
    }

    @Override
    public void removeAgentsById(List<String> idsToRemove) {
        // Matches are gathered first and removed afterwards, because removing from the set while
        // iterating it with for-each can throw ConcurrentModificationException.
        Set<IntegrationAgent> toBeRemoved = new HashSet<IntegrationAgent>();
        for(IntegrationAgent integrationAgent:getAgents()) {
            // Ids are compared as strings, so an agent with id 42 is removed by "42".
            if(idsToRemove.contains(""+integrationAgent.getId())) {
                toBeRemoved.add(integrationAgent);
            }
        }
        getAgents().removeAll(toBeRemoved);
    }

    @Override
    public Timestamp getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(Timestamp currentTimestamp) {
        setCurrentTimestamp(currentTimestamp, false);
    }

    public void setCurrentTimestamp(Timestamp currentTimestamp, boolean updateIntegrationAgents) {
        // Agents are updated only when asked for and only if the set already exists; this method
        // does not create the set.
        if(updateIntegrationAgents && agents != null) {
            for(IntegrationAgent agent : agents) {
                agent.setCurrentTimestamp(currentTimestamp);
            }
        }
        this.currentTimestamp = currentTimestamp;
    }

    public Timestamp getMostRecentHeartbeat() {
        // An empty agent set leaves the value null, so it is then recomputed on every call.
        if(mostRecentHeartbeat == null) {
            setMostRecentHeartbeat();
        }
        return mostRecentHeartbeat;
    }

    // Recomputes the latest heartbeat across all agents
    public void setMostRecentHeartbeat() {
        mostRecentHeartbeat = null;
        for(IntegrationAgent agent : getAgents()) {
            // The first agent seeds the value and later agents replace it only with a strictly
            // later lastAlive. Only setAgents clears the cache, so call this again after changing
            // agents through getAgents().
            if(mostRecentHeartbeat == null || agent.getLastAlive().after(mostRecentHeartbeat)) {
                mostRecentHeartbeat = agent.getLastAlive();
            }
        }
    }

    @Override
    public Boolean getAnyRoleAccess() {
        return anyRoleAccess;
    }

    @Override
    public void setAnyRoleAccess(Boolean anyRoleAccess) {
        this.anyRoleAccess = anyRoleAccess;
    }

    @Override
    public Set<AdministrativeGroup> getRoles() {
        if (roles == null) {
            // A TreeSet uses natural ordering, so groups added here must be mutually comparable.
            roles = new TreeSet<AdministrativeGroup>();
        }
        return roles;
    }

    @Override
    public void setRoles(Set<AdministrativeGroup> roles) {
        this.roles = roles;
    }

    @Override
    public void addRole(AdministrativeGroup role) {
        // The inherited parameter check runs before the group is added.
        ensureValidParameter(role);
        Set<AdministrativeGroup> roles = getRoles();
        roles.add(role);
    }

    @Override
    public void removeRole(AdministrativeGroup role) {
        getRoles().remove(role);
    }

    @Override
    public boolean hasRole(AdministrativeGroup role) {
        return getRoles().contains(role);
    }

    public boolean isAccessibleBy(Person person) {

        boolean isAccessible = false;

        // A restriction cannot be placed on Company/Super Admin
        boolean hasPermission = getAnyRoleAccess() || person.isCompanyAdmin() || person.isSuperAdmin();

        // Otherwise access requires the person to belong to at least one group in roles. The loop
        // stops at the first match, and a person with no groups is refused.
        if (!hasPermission) {
            // iterate through the Person's Administrative Groups to see
            // if they are contained within this IntegrationService's roles
            Iterator<AdministrativeGroup> roleIterator = person.getAdministrativeGroups().iterator();
            while (roleIterator.hasNext() && !hasPermission) {
                hasPermission = hasRole(roleIterator.next());
            }
        }

        if (hasPermission) {
            isAccessible = true;
        }

        return isAccessible;
    }

    public boolean hasAgentInFailureState() {
        // Returns true at the first agent that is not itself ACTIVE, or that is ACTIVE but reports
        // ERROR for this domain and service name; an empty agent set gives false.
        for(IntegrationAgent agent : getAgents()) {
            if(agent.getStatus() != IntegrationAgentStatus.ACTIVE) {
                return true;
            } else {
                if(agent.getStatus(getEventDomain().getName(), getName()) == IntegrationServiceStatus.ERROR) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasAgentProvidingService() {
        // Requires an agent that is itself ACTIVE and reports this service ACTIVE; unlike
        // getStatus, this check ignores whether the heartbeat is stale.
        for(IntegrationAgent agent : getAgents()) {
            if(agent.getStatus() == IntegrationAgentStatus.ACTIVE) {
                if(agent.getStatus(getEventDomain().getName(), getName()) == IntegrationServiceStatus.ACTIVE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Orders integration services by name
     * @return default comparator (compares name)
     */
    public static Comparator<IntegrationService> getDefaultComparator() {
        // Each call returns a new comparator instance.
        return new DefaultIntegrationServiceComparator();
    }

    public static class DefaultIntegrationServiceComparator implements Comparator<IntegrationService> {
        static LogProxy proxy = new LogProxy(Country.DefaultCountryComparator.class);

        // Case insensitive
        public int	compare(IntegrationService integrationService1, IntegrationService integrationService2) {
            // A null argument raises ClassCastException with the INVALID_COMPARE message. Names
            // are compared ignoring case, so "abc" and "ABC" tie.
            if (null != integrationService1 && null != integrationService2) {
                return integrationService1.getName().compareToIgnoreCase(integrationService2.getName());
            }
            throw new ClassCastException(proxy.format(LogMessages.INVALID_COMPARE));
        }
    }

    /**
     * Orders integration services by event domain, then by name
     * @return integration service comparator for reports (compares event domain then name)
     */
    public static Comparator<IntegrationService> getReportComparator() {
        return new ReportIntegrationServiceComparator();
    }

    public static class ReportIntegrationServiceComparator implements Comparator<IntegrationService> {
        static LogProxy proxy = new LogProxy(ReportIntegrationServiceComparator.class);

        // Case insensitive
        public int	compare(IntegrationService integrationService1, IntegrationService integrationService2) {
            if (null != integrationService1 && null != integrationService2) {
                // Event domain names decide first, ignoring case, and the service name breaks ties
                // only within the same domain; e.g. domain "alpha" sorts before "Beta" whatever
                // the service names.
                if(integrationService1.getEventDomain().getName().equalsIgnoreCase(integrationService2.getEventDomain().getName())) {
                    return integrationService1.getName().compareToIgnoreCase(integrationService2.getName());
                }
                return integrationService1.getEventDomain().getName().compareToIgnoreCase(integrationService2.getEventDomain().getName());
            }
            throw new ClassCastException(proxy.format(LogMessages.INVALID_COMPARE));
        }
    }

    @Override
    protected Class< ? extends AlarmPointModelObject> getModelClass() {
        // Reports this class as the model class to the AlarmPointModelObject base.
        return IntegrationServiceImpl.class;
    }

}
