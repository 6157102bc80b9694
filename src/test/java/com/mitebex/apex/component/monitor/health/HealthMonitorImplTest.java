package com.mitebex.apex.component.monitor.health;

import static org.junit.Assert.assertEquals;

import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.agent.integration.IntegrationAgent;
import com.mitebex.apex.model.agent.integration.IntegrationAgentImpl;
import com.mitebex.apex.model.agent.integration.IntegrationAgentStatus;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.agent.integration.IntegrationServiceImpl;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;
import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.foundation.component.communication.MessageBus;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The integration services check keeps each service's status in the job data, from one run to the next.
 */
public class HealthMonitorImplTest {

	@Test
	public void eachIntegrationServiceStatusIsRecordedByItsId() {
		EventDomainImpl domain = new EventDomainImpl();
		domain.setName("monitoring");
		IntegrationServiceImpl service = new IntegrationServiceImpl(domain);
		service.setId(5);
		service.setName("ping");
		IntegrationAgentImpl agent = new IntegrationAgentImpl();
		agent.setStatus(IntegrationAgentStatus.SHUTDOWN);
		service.setAgents(new HashSet<IntegrationAgent>(List.of(agent)));

		HealthMonitorImpl monitor = new HealthMonitorImpl();
		monitor.setIntegrationManagementService(answering(IntegrationManagementService.class, List.<IntegrationService>of(service)));
		monitor.setConfigurationDAO(answering(ConfigurationDAO.class, new QualifiedConfigurationParameterMap()));
		monitor.setMessageBus(answering(MessageBus.class, 7L));
		Map<String, Object> jobData = new HashMap<>();

		// an agent that is not active fails the service; without agents it is shut down
		monitor.performIntegrationServicesHealthCheck(jobData);
		assertEquals("FAILED", jobData.get(HealthMonitorImpl.INTEGRATION_SERVICE_STATUS + 5));
		service.setAgents(new HashSet<IntegrationAgent>());
		monitor.performIntegrationServicesHealthCheck(jobData);
		assertEquals(Map.of(HealthMonitorImpl.INTEGRATION_SERVICE_STATUS + 5, "SHUTDOWN"), jobData);
	}

	/**
	 * The collaborator as the check calls it: each of its calls answers the given value.
	 */
	private static <T> T answering(Class<T> type, Object answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, arguments) -> answer));
	}
}
