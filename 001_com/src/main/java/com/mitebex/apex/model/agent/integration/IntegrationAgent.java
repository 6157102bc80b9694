package com.mitebex.apex.model.agent.integration;

import com.mitebex.apex.model.location.Organization;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

/**
 * Defines the Integration Agent.
 * 
 */
public interface IntegrationAgent
{
	/**
	 * Getter for the id of this alarm point model.
	 * 
	 * @return the generated id number of this object
	 */
	public long getId();

	/**
	 * Setter for the numerical identifier.
	 * 
	 * @param identifier
	 *            the id of this object
	 */
	public void setId(long identifier);

	/**
	 * Method to get external identifier.
	 * 
	 * @return external identifier
	 */
	public String getExternalIdentifier();

	/**
	 * Method to set external identifier.
	 * 
	 * @param externalIdentifier
	 *            given external identifier
	 */
	public void setExternalIdentifier(String externalIdentifier);

	/**
	 * Getter for the services for this agent.
	 * 
	 * @return The services for this agent.
	 */
	Set<IntegrationService> getServices();

	/**
	 * Method to set the integration services.
	 * 
	 * @param services
	 *            the services for this agent.
	 */
	void setServices(Set<IntegrationService> services);

	/**
	 * Getter for the URL of this agent.
	 * 
	 * @return The URL of this agent.
	 */
	String getUrl();

	/**
	 * Setter for the URL of this agent.
	 * 
	 * @param url
	 *            The URL of this agent.
	 */
	void setUrl(String url);

	/**
	 * Getter for the password of this agent.
	 * 
	 * @return The password of this agent.
	 */
	String getPassword();

	/**
	 * Setter for the password of this agent.
	 * 
	 * @param password
	 *            The password of this agent.
	 */
	void setPassword(String password);

	/**
	 * Getter for the last timestamp that reported back.
	 * 
	 * @return the last timestamp reported.
	 */
	Timestamp getLastAlive();

	/**
	 * Setter for the last timestamp that reported back.
	 * 
	 * @param lastAlive
	 *            the last timestamp reported.
	 */
	void setLastAlive(Timestamp lastAlive);

	/**
	 * Method to get the current timestamp for comparison with the last alive timestamp.
	 * 
	 * @return the current timestamp
	 */
	public Timestamp getCurrentTimestamp();

	/**
	 * Method to set the current timestamp for comparison with the last alive timestamp.
	 * 
	 * @param currentTimestamp
	 *            the current timestamp
	 */
	public void setCurrentTimestamp(Timestamp currentTimestamp);

	/**
	 * Method to set the current timestamp of this agent.
	 * 
	 * @param currentTimestamp
	 *            the current time
	 * @param updateServices
	 *            boolean flag to indicate whether services associated with the agent should be
	 *            updated or not.
	 */
	public void setCurrentTimestamp(Timestamp currentTimestamp, boolean updateServices);

	/**
	 * Method to determine whether more than maxHeartBeatMisses have occurred.
	 * 
	 * @param maxHeartbeatMisses
	 *            the number of times the heartbeat can be missed.
	 * @return true if and only if the number of missed heartbeats has been exceeded.
	 */
	public abstract boolean isHeartbeatStale(long maxHeartbeatMisses);

	/*
	 * Methods for obtaining information about single IntegrationService
	 */
	/**
	 * This is to determine the status of a particular integration service.
	 * 
	 * @param domainName
	 *            the domainName
	 * @param serviceName
	 *            the service name.
	 * @return the status of the domain service.
	 */
	IntegrationServiceStatus getStatus(String domainName, String serviceName);

	/**
	 * Sets the status for a particular service
	 * 
	 * @param domainName
	 * @param serviceName
	 * @param status
	 */
	void setStatus(String domainName, String serviceName, IntegrationServiceStatus status);

	/**
	 * Retrieve the URL for a given particular Integration Service
	 * 
	 * @param domainName
	 *            the Integration Service's domain name
	 * @param serviceName
	 *            the Integration Service name
	 * @return the String URL if found, else an empty string
	 */
	String getUrl(String domainName, String serviceName);

	/**
	 * @return the agent's status
	 */
	IntegrationAgentStatus getStatus();

	/**
	 * Method returning the status of this IntegrationAgent with preferential consideration given to
	 * heartbeat timeout.
	 * 
	 * @param heartbeatThreshold
	 *            may vary depending on viewing medium
	 * @return agent status
	 */
	IntegrationAgentStatus getStatus(long heartbeatThreshold);

	/**
	 * Sets the status for this agent.
	 * 
	 * @param status
	 */
	void setStatus(IntegrationAgentStatus status);

	/**
	 * Gets the heartbeatInterval.
	 * 
	 * @return the heartbeatInterval for the agent.
	 */
	int getHeartbeatInterval();

	/**
	 * Sets the heartbeatInterval for the agent.
	 * 
	 * @param heartbeatInterval
	 */
	void setHeartbeatInterval(int heartbeatInterval);

	/**
	 * Gets the status (as a string) for this agent.
	 * 
	 * @return status
	 */
	String getStatusString();

	/**
	 * Returns the number of milliseconds that must elapse before the agent is considered to be
	 * timed out.
	 * 
	 * @return the timeout interval
	 */
	long getTimeout();

	/**
	 * Sets the number of milliseconds that must elapse before the agent is considered to be timed
	 * out.
	 * 
	 * @param timeout
	 *            the timeout interval
	 */
	void setTimeout(long timeout);

	/**
	 * This method returns the organization the agent is associated with.
	 * 
	 * @return the organization
	 */
	Organization getOrganization();

	/**
	 * This method sets the organization the agent is associated with.
	 * 
	 * @param organization
	 */
	void setOrganization(Organization organization);

	/**
	 * This method sets the agentIntegrationServices map.
	 * 
	 * @param agentIntegrationServices
	 *            services this agent provides
	 */
	void setAgentIntegrationServices(Map<String, IntegrationAgentService> agentIntegrationServices);

	/**
	 * This method updates the agentIntegrationServices map.
	 * 
	 * @param agentIntegrationServices
	 *            services this agent provides
	 */
	void updateAgentIntegrationServices(Map<String, IntegrationAgentService> agentIntegrationServices);

	/**
	 * This method retrieves a map of Integration Agent Services keyed by full names
	 * 
	 * @return the services keyed by full name
	 */
	Map<String, IntegrationAgentService> getAgentIntegrationServices();

	/**
	 * Method that returns the full name of a service (for use as a lookup key).
	 * 
	 * @param domainName
	 * @param serviceName
	 * @return the full name of the service
	 */
	String getFullName(String domainName, String serviceName);

	/**
	 * Setter method for the encrypted password.
	 * 
	 * @param password
	 */
	void setEncryptedPassword(String password);

	/**
	 * Obtain the value of the allowsDirectESR flag.
	 * 
	 * @return the value of the allowsDirectESR flag
	 */
	boolean getAllowsDirectESR();

	/**
	 * Set the value of the allowsDirectESR flag.
	 * 
	 * @param allowed
	 *            the value of the allowsDirectESR flag.
	 */
	void setAllowsDirectESR(boolean allowed);

	/**
	 * Gets the encrypted password, unaltered
	 * @return the encrypted password value.
	 */
	String getEncryptedPassword();

	/**
	 * Obtain the operating system reported by the Integration Agent.
	 * @return the OS name
	 */
	String getOsName();
	
	/**
	 * Obtain the version number of the Integration Agent.
	 * @return the version of the Integration Agent
	 */
	String getVersion();
	
	/**
	 * Set the OS name of the Integration Agent.
	 * @param osName
	 */
	void setOsName(String osName);
	
	/**
	 * 
	 * Set the version of the Integration Agent.
	 * @param version
	 */
	void setVersion(String version);

	/**
	 * 
	 * Get the alias for the agent
	 */
	String getFriendlyName();
	
	/**
	 * Sets the alias returned by getFriendlyName.
	 */
	void setFriendlyName(String friendlyName);
}
