package com.mitebex.apex.component.monitor.health;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.communication.messages.ProtocolProviderNotificationMessage;
import com.mitebex.apex.component.communication.messages.SystemHealthMessage;
import com.mitebex.apex.component.communication.messages.UserServiceProviderNotificationMessage;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.agent.integration.IntegrationServiceStatus;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.log.FormattedLogging;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The handler side of the health monitor (component HEALTH_MONITOR, bean healthMonitor). Its checks run from the
 * Quartz jobs CheckServiceProvidersJob and CheckIntegrationServicesJob; its handlers take the health messages of the
 * bus. A health notification is written to the node's log, and the same notification for the same subject is raised
 * again only after its suppression period (HM_NOTIFICATION_INTERVAL, or HM_SERVICE_PROVIDER_FAILURE_SUPPRESSION_PERIOD
 * for a service provider). Settings are the effective HM_* parameters of this node's health monitor.
 */
public class HealthMonitorImpl extends AlarmPointObject implements HealthMonitor {

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(HealthMonitorImpl.class);

	/**
	 * Job data key of an integration service's last seen status: the prefix and the service id.
	 */
	public static final String INTEGRATION_SERVICE_STATUS = "integrationServiceStatus.";

	private ServiceProviderService serviceProviderService;
	private IntegrationManagementService integrationManagementService;
	private ConfigurationDAO configurationDAO;
	private MessageBus messageBus;

	/**
	 * Time each notification was last raised, by notification type and subject.
	 */
	private final Map<String, Long> lastRaised = new ConcurrentHashMap<String, Long>();

	@Override
	public void receiveSystemHealthMessage(SystemHealthMessage message) {
		raise(message.getNotificationType(), notificationInterval(getConfiguration()), "", message.getAmplifyingInfo());
	}

	@Override
	public void receiveProtocolProviderNotificationMessage(ProtocolProviderNotificationMessage message) {
		Configuration configuration = getConfiguration();
		if (booleanValue(configuration, ConfigurationParameterKey.HM_ENABLE_SERVICE_PROVIDER_NOTIFICATIONS)) {
			ProtocolServiceProvider provider = serviceProviderService.getProtocolServiceProvider(message.getProtocolProviderId());
			raise(HealthNotificationType.PROTOCOL_PROVIDER_FAILED, suppressionPeriod(configuration), provider.getName());
		}
	}

	@Override
	public void receiveUserServiceProviderNotificationMessage(UserServiceProviderNotificationMessage message) {
		Configuration configuration = getConfiguration();
		if (booleanValue(configuration, ConfigurationParameterKey.HM_ENABLE_SERVICE_PROVIDER_NOTIFICATIONS)) {
			UserServiceProvider provider = serviceProviderService.getOrgUserServiceProvider(message.getUserServiceProviderId());
			raise(HealthNotificationType.USER_SERVICE_PROVIDER_EXHAUSTED, suppressionPeriod(configuration), provider.getName());
		}
	}

	/**
	 * Posts a notification message for each protocol and user service provider that failed at least
	 * HM_SERVICE_PROVIDER_FAILURE_THRESHOLD times in the last HM_SERVICE_PROVIDER_FAILURE_CHECK_PERIOD minutes.
	 */
	@Override
	public void performServiceProviderHealthCheck() {
		Configuration configuration = getConfiguration();
		long period = longValue(configuration, ConfigurationParameterKey.HM_SERVICE_PROVIDER_FAILURE_CHECK_PERIOD);
		long threshold = longValue(configuration, ConfigurationParameterKey.HM_SERVICE_PROVIDER_FAILURE_THRESHOLD);
		for (ProtocolServiceProvider provider : serviceProviderService.getFailedProtocolProviders(period, threshold)) {
			messageBus.post(new ProtocolProviderNotificationMessage(provider.getId()));
		}
		for (UserServiceProvider provider : serviceProviderService.getFailedUserServiceProviders(period, threshold)) {
			messageBus.post(new UserServiceProviderNotificationMessage(provider.getId()));
		}
	}

	/**
	 * Records each integration service's status in the job data (INTEGRATION_SERVICE_STATUS and its id), with
	 * HM_IA_HEARTBEAT_FAILURE_THRESHOLD missed heartbeats making an active service FAILED; a service that turns
	 * FAILED, or stops being FAILED, raises a notification.
	 */
	@Override
	public void performIntegrationServicesHealthCheck(Map<String, Object> scriptContext) {
		Configuration configuration = getConfiguration();
		long heartbeatMisses = longValue(configuration, ConfigurationParameterKey.HM_IA_HEARTBEAT_FAILURE_THRESHOLD);
		for (IntegrationService service : integrationManagementService.getIntegrationServices()) {
			IntegrationServiceStatus status = service.getStatus(heartbeatMisses);
			Object previous = scriptContext.put(INTEGRATION_SERVICE_STATUS + service.getId(), status.name());
			boolean failed = status == IntegrationServiceStatus.FAILED;
			boolean failedBefore = IntegrationServiceStatus.FAILED.name().equals(previous);
			if (failed != failedBefore) {
				raise(failed ? HealthNotificationType.INTEGRATION_SERVICE_FAILED : HealthNotificationType.INTEGRATION_SERVICE_RECOVERED,
						0, service.getName(), status.name());
			}
		}
	}

	@Override
	public void exceptionThrown(Exception e) {
		raise(HealthNotificationType.UNHANDLED_EXCEPTION, notificationInterval(getConfiguration()), "", String.valueOf(e));
	}

	private void raise(HealthNotificationType type, long suppressionMillis, String subject, String... amplifyingInfo) {
		long now = System.currentTimeMillis();
		Long last = lastRaised.get(type + subject);
		if (last != null && now - last < suppressionMillis) {
			return;
		}
		lastRaised.put(type + subject, now);
		LOGGER.error("Health notification {0} {1}: {2}", type, subject, Arrays.toString(amplifyingInfo));
	}

	private Configuration getConfiguration() {
		long nodeId = messageBus.getMessageBusId();
		return configurationDAO.loadConfiguration(nodeId).getEffectiveParameters(nodeId, ComponentType.HEALTH_MONITOR);
	}

	private static long notificationInterval(Configuration configuration) {
		return TimeUnit.SECONDS.toMillis(longValue(configuration, ConfigurationParameterKey.HM_NOTIFICATION_INTERVAL));
	}

	private static long suppressionPeriod(Configuration configuration) {
		return TimeUnit.MINUTES.toMillis(longValue(configuration, ConfigurationParameterKey.HM_SERVICE_PROVIDER_FAILURE_SUPPRESSION_PERIOD));
	}

	private static long longValue(Configuration configuration, ConfigurationParameterKey key) {
		ConfigurationParameter parameter = configuration.get(key);
		return parameter == null ? key.defaultLongValue() : parameter.getLongValue();
	}

	private static boolean booleanValue(Configuration configuration, ConfigurationParameterKey key) {
		ConfigurationParameter parameter = configuration.get(key);
		return parameter != null && parameter.getBooleanValue();
	}

	public void setServiceProviderService(ServiceProviderService serviceProviderService) {
		this.serviceProviderService = serviceProviderService;
	}

	public void setIntegrationManagementService(IntegrationManagementService integrationManagementService) {
		this.integrationManagementService = integrationManagementService;
	}

	public void setConfigurationDAO(ConfigurationDAO configurationDAO) {
		this.configurationDAO = configurationDAO;
	}

	public void setMessageBus(MessageBus messageBus) {
		this.messageBus = messageBus;
	}
}
