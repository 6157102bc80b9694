package com.mitebex.apex.model.agent.integration;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.security.SymmetricCipher;
import com.mitebex.foundation.security.SymmetricCipherException;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Configurable;

/**
 * Spring configures instances created with new, which is how the symmetric cipher gets injected.
 * Without that wiring, getPassword and setPassword throw NullPointerException on a non-empty
 * password.
 */
@Configurable("IntegrationAgentImpl")
public class IntegrationAgentImpl extends AlarmPointModelObject implements IntegrationAgent {
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 5697663624742324172L;

	/**
	 * Default number of heartbeat miss threshold to be applied if no maxHeartbeatMisses parameter
	 * passed through the interface.
	 */
	static int DEFAULT_THRESHOLD = 5;
	/**
	 * A stored timeout below 1 ms falls back to this value in milliseconds.
	 */
	static int MIN_TIMEOUT = 30000; // 30s

	/**
	 * Logger for this class.
	 */
	private final FormattedLogging logger = FormattedLogging.getLogger(getClass());

	/**
	 * Symmetric cipher Spring-managed bean
	 */

	private SymmetricCipher symmetricCipher;

	/**
	 * Joins domain and service names into a map key, for example "Sales" and "Feed" become
	 * "sales|feed". A "|" inside either name can make two different pairs produce the same key.
	 */
	private static final String DOMAIN_SERVICE_DELIMITER = "|";

	private String externalIdentifier;
	private String url;
	private String password;
	private IntegrationAgentStatus status;
	private int heartbeatInterval;
	private Set<IntegrationService> services;

	private Map<String, IntegrationAgentService> agentIntegrationServices;

	private Timestamp lastAlive;
	private Timestamp currentTimestamp;

	private long timeout;
	private Organization organization;

	private boolean allowsDirectESR;

	private String version;
	private String osName;
	private String friendlyName;
	/**
	 * Method to get LastAlive timestamp for the integration agent
	 * 
	 * @return last alive timestamp
	 */
	@Override
	public Timestamp getLastAlive() {
		return lastAlive;
	}

	/**
	 * Method to set LastAlive timestamp for the integration agent
	 * 
	 * @param lastAlive
	 *            the timestamp last reported.
	 */
	@Override
	public void setLastAlive(Timestamp lastAlive) {
		this.lastAlive = lastAlive;
	}

	/**
	 * Method to get external identifier.
	 * 
	 * @return external identifier
	 */
	@Override
	public String getExternalIdentifier() {
		return externalIdentifier;
	}

	/**
	 * Method to set external identifier.
	 * 
	 * @param externalIdentifier
	 *            given external identifier
	 */
	@Override
	public void setExternalIdentifier(String externalIdentifier) {
		this.externalIdentifier = externalIdentifier;
	}

	/**
	 * Getter for the services for this agent.
	 * 
	 * @return The services for this agent.
	 */
	@Override
	public Set<IntegrationService> getServices() {
		if (services == null) {
			services = new HashSet<IntegrationService>();
		}
		return services;
	}

	/**
	 * Method to set the integration services.
	 * 
	 * @param services
	 *            the services for this agent.
	 */
	@Override
	public void setServices(Set<IntegrationService> services) {
		this.services = services;

	}

	/**
	 * Getter for the URL of this agent.
	 * 
	 * @return The URL of this agent.
	 */
	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Setter for the URL of this agent.
	 * 
	 * @param url
	 *            The URL of this agent.
	 */
	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Method to get password
	 * 
	 * @return the password
	 */
	@Override
	public String getPassword() {
		// decrypt when asked
		if (!StringUtility.isEmptyString(password)) {
			try {
				return getSymmetricCipher().decrypt(password);
			} catch (SymmetricCipherException e) {
				logger.error("Integration Agent " + getExternalIdentifier() + " was unable to decrypt password");
				// A failed decryption returns an empty string, the same result as having no
				// password, so callers cannot tell the two apart without the log.
				return "";
			}
		}
		return "";
	}

	/**
	 * Method to set an encrypted password
	 * 
	 * @param password
	 *            the password to be encrypted AND set
	 */
	@Override
	public void setPassword(String password) {
		if (!StringUtility.isEmptyString(password)) {
			try {
				// When encryption fails, the plaintext is kept and stored in the password field. A
				// later getPassword then tries to decrypt it and logs a decrypt error.
				password = getSymmetricCipher().encrypt(password);
			} catch (SymmetricCipherException e) {
				logger.error("Integration Agent " + getExternalIdentifier() + " was unable to encrypt password");
			}
		}

		// Empty or null input is stored as given, with no encryption.
		this.password = password;
	}

	/**
	 * Setter method for the encrypted password.
	 * 
	 * @param password
	 */
	@Override
	public void setEncryptedPassword(String password) {
		// Stores the value exactly as given. It must already be cipher text, because getPassword
		// will decrypt it.
		this.password = password;
	}

	/**
	 * Method to get current timestamp
	 * 
	 * @return current timestamp
	 */
	@Override
	public Timestamp getCurrentTimestamp() {
		return currentTimestamp;
	}

	/**
	 * Method to set currentTimestamp for the integration agent
	 * 
	 * @param currentTimestamp
	 */
	@Override
	public void setCurrentTimestamp(Timestamp currentTimestamp) {
		this.currentTimestamp = currentTimestamp;
	}

	/**
	 * Method to set the current timestamp of this agent.
	 * 
	 * @param currentTimestamp
	 *            the current time
	 * @param updateServices
	 *            boolean flag to indicate whether services associated with the agent should be
	 *            updated or not.
	 */
	@Override
	public void setCurrentTimestamp(Timestamp currentTimestamp, boolean updateServices) {
		// Only services present at this moment are stamped; an unset collection is skipped without
		// being created.
		if (updateServices && services != null) {
			for (IntegrationService service : services) {
				service.setCurrentTimestamp(currentTimestamp);
			}
		}
		this.currentTimestamp = currentTimestamp;
	}

	/**
	 * Method to determine whether more than maxHeartBeatMisses have occurred.
	 * 
	 * @param maxHeartbeatMisses
	 *            the number of times the heartbeat can be missed.
	 * @return true if and only if the number of missed heartbeats has been exceeded.
	 */
	@Override
	public boolean isHeartbeatStale(long maxHeartbeatMisses) {
		if (this.getCurrentTimestamp() == null || this.getLastAlive() == null) {
			// A missing timestamp on either side counts as stale, so an agent that has never
			// reported shows as failed.
			return true;
		}
		long currentTime = this.getCurrentTimestamp().getTime();
		long lastTime = this.getLastAlive().getTime();
		// The allowed gap is misses times timeout. With 5 misses and the 30000 ms default,
		// staleness starts once more than 150000 ms have passed since the last report. A large
		// miss count can overflow the product.
		return ((lastTime + maxHeartbeatMisses * getTimeout()) < currentTime);

	}

	/**
	 * Sets the status of the specified service.
	 * 
	 * @param domainName
	 * @param serviceName
	 * @param status
	 */
	@Override
	public void setStatus(String domainName, String serviceName, IntegrationServiceStatus status) {
		IntegrationAgentService integrationAgentService = getAgentIntegrationServices().get(
				getFullName(domainName, serviceName));
		if (integrationAgentService != null) {
			integrationAgentService.setStatus(status);
		}
	}

	/**
	 * This is to determine the status of a particular integration service.
	 * 
	 * @param domainName
	 *            the domainName
	 * @param serviceName
	 *            the service name.
	 * @return the status of the domain service, or FAILED if the agent is not active or the
	 *         service is not found.
	 */
	@Override
	public IntegrationServiceStatus getStatus(String domainName, String serviceName) {
		// A null status also fails this check, so every service of an agent with no status reports
		// FAILED.
		if (this.status != IntegrationAgentStatus.ACTIVE) {
			return IntegrationServiceStatus.FAILED;
		}

		IntegrationAgentService integrationAgentService = getAgentIntegrationServices().get(
				getFullName(domainName, serviceName));

		if (integrationAgentService == null) {
			logger.warn("Unable to find integration service for " + getFullName(domainName, serviceName));
			return IntegrationServiceStatus.FAILED;
		} else {
			return integrationAgentService.getStatus();
		}
	}

	/**
	 * Retrieve the URL for a given particular Integration Service
	 * 
	 * @param domainName
	 *            the Integration Service's domain name
	 * @param serviceName
	 *            the Integration Service name
	 * @return the String URL if found, else an empty string
	 */
	@Override
	public String getUrl(String domainName, String serviceName) {
		IntegrationAgentService integrationAgentService = getAgentIntegrationServices().get(
				getFullName(domainName, serviceName));

		if (integrationAgentService == null) {
			logger.warn("Unable to find integration service for " + getFullName(domainName, serviceName));
			return "";
		} else {
			return integrationAgentService.getUrl();
		}
	}

	/**
	 * Gets the string for the status of an agent
	 */
	@Override
	public String getStatusString() {
		// Throws NullPointerException while no status has been set.
		return this.getStatus().toString();
	}

	/**
	 * This method retrieves a map of Integration Agent Services keyed by full names
	 * 
	 * @return the services keyed by full name
	 */
	public Map<String, IntegrationAgentService> getAgentIntegrationServices() {
		if (agentIntegrationServices == null) {
			agentIntegrationServices = new HashMap<String, IntegrationAgentService>();
		}
		return agentIntegrationServices;
	}

	/**
	 * This method sets the agentIntegrationServices map.
	 * 
	 * @param agentIntegrationServices
	 *            services this agent provides
	 */
	public void setAgentIntegrationServices(Map<String, IntegrationAgentService> agentIntegrationServices) {
		this.agentIntegrationServices = agentIntegrationServices;
	}

	/**
	 * This method updates the agentIntegrationServices map.
	 * 
	 * @param agentIntegrationServices
	 *            services this agent provides
	 */
	public void updateAgentIntegrationServices(Map<String, IntegrationAgentService> agentIntegrationServices) {
		// keep only service names present in both maps
		getAgentIntegrationServices().keySet().retainAll(agentIntegrationServices.keySet());

		// add or replace the services from the given map
		for (String name : agentIntegrationServices.keySet()) {
			getAgentIntegrationServices().put(name, agentIntegrationServices.get(name));
		}
	}

	/**
	 * Returns the number of milliseconds that must elapse before the agent is considered to be
	 * timed out.
	 * 
	 * @return the timeout interval
	 */
	public long getTimeout() {
		// Zero and negative timeouts mean the default applies.
		if (timeout < 1) {
			return MIN_TIMEOUT;
		}
		return timeout;
	}

	/**
	 * Sets the number of milliseconds that must elapse before the agent is considered to be timed
	 * out.
	 * 
	 * @param timeout
	 *            the timeout interval
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public void setStatus(IntegrationAgentStatus status) {
		this.status = status;
	}

	@Override
	public IntegrationAgentStatus getStatus() {
		return status;
	}

	/**
	 * Method returning the status of this IntegrationAgent with preferential consideration given to
	 * heartbeat timeout.
	 * 
	 * @param heartbeatThreshold
	 *            may vary depending on viewing medium
	 * @return agent status
	 */
	@Override
	public IntegrationAgentStatus getStatus(long heartbeatThreshold) {
		if (this.status != IntegrationAgentStatus.ACTIVE) {
			// Any non-active status, including null, is returned as is, without checking the
			// heartbeat.
			return this.status;
		}

		if (this.isHeartbeatStale(heartbeatThreshold)) {
			return IntegrationAgentStatus.FAILED;
		}

		return this.status;
	}

	@Override
	public int getHeartbeatInterval() {

		return heartbeatInterval;
	}

	@Override
	public void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	/**
	 * Retrieve the symmetric cipher for this integration agent.
	 * 
	 * @return The symmetricCipher.
	 */
	public SymmetricCipher getSymmetricCipher() {
		return symmetricCipher;
	}

	/**
	 * @param symmetricCipher
	 *            The symmetricCipher to set.
	 */
	public void setSymmetricCipher(SymmetricCipher symmetricCipher) {
		this.symmetricCipher = symmetricCipher;
	}

	/**
	 * This method returns the organization the agent is associated with.
	 * 
	 * @return the organization
	 */
	@Override
	public Organization getOrganization() {

		return organization;
	}

	/**
	 * This method sets the organization the agent is associated with.
	 * 
	 * @param organization
	 */
	@Override
	public void setOrganization(Organization organization) {
		this.organization = organization;

	}

	/**
	 * Method that returns the full name of a service (for use as a lookup key).
	 * 
	 * @param domainName
	 * @param serviceName
	 * @return the lower-cased full name of the service
	 */
	public String getFullName(String domainName, String serviceName) {
		// Nulls turn into "null", for example (null, "x") gives "null|x".
		return (domainName + DOMAIN_SERVICE_DELIMITER + serviceName).toLowerCase();
	}

	/**
	 * Comparator method for integration agents, comparing them by external identifier.
	 */
	public static Comparator<IntegrationAgent> getDefaultComparator() {
		return new DefaultIntegrationAgentComparator();
	}

	/**
	 * Integration agent comparator; comparing agents by external identifier.
	 * 
	 */
	public static class DefaultIntegrationAgentComparator implements Comparator<IntegrationAgent> {
		/**
		 * The logger proxy object for this class.
		 */
		static LogProxy proxy = new LogProxy(DefaultIntegrationAgentComparator.class);

		/**
		 * Compares two integration agents by external identifier, ignoring case.
		 * 
		 * @param integrationAgent1
		 *            IntegrationAgent to be compared.
		 * @param integrationAgent2
		 *            IntegrationAgent to be compared with integrationAgent1.
		 * @return a positive integer if integrationAgent1's external identifier comes after
		 *         integrationAgent2's in the sort order, a negative integer if it comes before;
		 *         Zero is returned if they have the same external identifier.
		 */
		@Override
		public int compare(IntegrationAgent integrationAgent1, IntegrationAgent integrationAgent2) {
			if ((integrationAgent1 == null) || (integrationAgent2 == null)) {
				throw new ClassCastException(proxy.format(LogMessages.INVALID_COMPARE));
			}

			// Identifiers equal except for case compare as equal. A null identifier throws
			// NullPointerException.
			return integrationAgent1.getExternalIdentifier().compareToIgnoreCase(
					integrationAgent2.getExternalIdentifier());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return IntegrationAgentImpl.class;
	}

	/**
	 * Method returning the value of the allowsDirectESR flag.
	 * 
	 * @return boolean allowsDirectESR
	 */
	@Override
	public boolean getAllowsDirectESR() {
		return this.allowsDirectESR;
	}

	/**
	 * Method to set the value of the allowsDirectESR flag.
	 * 
	 * @param allowed
	 */
	@Override
	public void setAllowsDirectESR(boolean allowed) {
		this.allowsDirectESR = allowed;

	}

	/**
	 * Gets the encrypted password, unaltered
	 * 
	 * @return the encrypted password value.
	 */
	@Override
	public String getEncryptedPassword() {
		return password;
	}

	@Override
	public String getOsName() {
		return osName;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setOsName(String osName) {
		this.osName = osName;

	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getFriendlyName() {
		return friendlyName;
	}

	@Override
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;

	}
}
