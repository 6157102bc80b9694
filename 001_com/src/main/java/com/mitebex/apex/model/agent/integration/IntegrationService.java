package com.mitebex.apex.model.agent.integration;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

/**
 * This interface defines the IS entity model.
 * 
 */
public interface IntegrationService
{
	/**
	 * @return the id
	 */
	public long getId();

	/**
	 * @param id
	 */
	public void setId(long id);

	/**
	 * @return the description
	 */
	public String getDescription();

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description);

	/**
	 * @return the homePage
	 */
	public String getHomePage();

	/**
	 * @param homePage
	 *            the homePage to set
	 */
	public void setHomePage(String homePage);

	/**
	 * Getter method for EventDomain.
	 * 
	 * @return the event domain
	 */
	public EventDomain getEventDomain();

	/**
	 * Setter method for the EventDomain.
	 * 
	 * @param eventDomain
	 */
	public void setEventDomain(EventDomain eventDomain);

	/**
	 * @return the name
	 */
	public String getName();

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name);

	/**
	 * Method to determine the status of an IntegrationService.
	 * 
	 * @param maxHeartbeatMisses
	 * @return the service status
	 */
	public IntegrationServiceStatus getStatus(long maxHeartbeatMisses);

	/**
	 * @return the agents
	 */
	public Set<IntegrationAgent> getAgents();

	/**
	 * @param agents
	 *            the agents to set
	 */
	public void setAgents(Set<IntegrationAgent> agents);

	/**
	 * This method removes agent instances from the IS agents.
	 * 
	 * @param idList
	 */
	public void removeAgentsById(List<String> idList);

	/**
	 * @return the current timestamp
	 */
	public Timestamp getCurrentTimestamp();

	/**
	 * The current timestamp of this service.
	 * 
	 * @param currentTimestamp
	 *            the current time
	 */
	public void setCurrentTimestamp(Timestamp currentTimestamp);

	/**
	 * Method to set the current timestamp of this service.
	 * 
	 * @param currentTimestamp
	 *            the current time
	 * @param updateAgents
	 *            boolean flag to indicate whether agents associated with the service should be
	 *            updated or not.
	 */
	public void setCurrentTimestamp(Timestamp currentTimestamp, boolean updateAgents);

	/**
	 * A Boolean object, so the value can be null as well as true or false.
	 */
	public Boolean getAnyRoleAccess();

	public void setAnyRoleAccess(Boolean anyRoleAccess);

	public Set<AdministrativeGroup> getRoles();

	public void setRoles(Set<AdministrativeGroup> roles);

	public void addRole(AdministrativeGroup role);

	public void removeRole(AdministrativeGroup role);

	public boolean hasRole(AdministrativeGroup role);

	/**
	 * Answers whether the person may access this service; getAnyRoleAccess and the role set are
	 * the inputs for that decision.
	 */
	public boolean isAccessibleBy(Person person);

	public boolean hasAgentInFailureState();

	public boolean hasAgentProvidingService();
}
