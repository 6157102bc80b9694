package com.mitebex.apex.model.agent.integration;

/**
 * IntegrationAgentService is container that contains 1.) An Integration Agent, 2.) The status of an
 * Integration Service that the agent provides and, 3.) The URL where the Integration Service
 * resides.
 * 
 */
public class IntegrationAgentService
{
	/**
	 * Integration Agent that provides the IntegrationService.
	 */
	private IntegrationAgent agent;

	/**
	 * The status of the Integration Service.
	 */
	private IntegrationServiceStatus status;

	/**
	 * The URL where the Integration Service resides.
	 */
	private String url;

	/**
	 * Needed for frameworks that build an instance and then call the setters.
	 */
	public IntegrationAgentService()
	{

	}

	public IntegrationAgentService(IntegrationServiceStatus status, String urlStr)
	{
		// Creates an entry that has no agent; getAgent returns null until setAgent is called.
		this(null, status, urlStr);
	}

	/**
	 * Constructor setting all fields.
	 * 
	 * @param agent
	 *            the Integration Agent reference
	 * @param status
	 *            the IntegrationService's status
	 * @param urlStr
	 *            the URL to access the IntegrationService
	 */
	public IntegrationAgentService(IntegrationAgent agent, IntegrationServiceStatus status, String urlStr)
	{
		this.agent = agent;
		this.status = status;
		this.url = urlStr;
	}

	/**
	 * Returns the Integration Agent
	 * 
	 * @return the agent
	 */
	public IntegrationAgent getAgent()
	{
		return agent;
	}

	/**
	 * Sets the Integration Agent
	 * 
	 * @param agent
	 *            the agent to set
	 */
	public void setAgent(IntegrationAgent agent)
	{
		this.agent = agent;
	}

	/**
	 * Returns the Integration Service's status
	 * 
	 * @return the status
	 */
	public IntegrationServiceStatus getStatus()
	{
		return status;
	}

	/**
	 * Sets the Integration Service's status
	 * 
	 * @param status
	 *            the status to set
	 */
	public void setStatus(IntegrationServiceStatus status)
	{
		this.status = status;
	}

	/**
	 * Returns the URL used to access the Integration Service
	 * 
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * Sets the URL used to access the Integration Service
	 * 
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
}
