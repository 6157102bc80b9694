package com.mitebex.apex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.model.registry.LoggedInUserRegistry;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.NodeService;
import com.mitebex.apex.services.zookeeper.ZooKeeperService;
import com.mitebex.apex.web.LoginMXBean;
import com.mitebex.apex.web.LoginMXHolder;
import com.quabelor.customerconfig.server.CustomerConfigServer;
import com.quabelor.metrics.PrometheusMetricsInitializer;
import com.quabelor.zookeeper.lock.ZooKeeperLockMonitor;

import io.prometheus.client.CollectorRegistry;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The audit area of the node's context (behind the licence check): the audit interceptor of the session factory, tenant
 * configuration through the customer config stand-in, ZooKeeper locks (server on 127.0.0.1:2181, started by .ci/run)
 * and the metrics and MBeans the node's start sets up.
 */
public class AuditContextTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static CustomerConfigServer customerConfig;
	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void startContext() throws Exception {
		customerConfig = new CustomerConfigServer(0, folder.newFolder("customer-config"));
		customerConfig.start();
		System.setProperty("node.customerconfig.port", String.valueOf(customerConfig.getPort()));
		context = NodeTestContext.start(folder.newFolder("node"));
	}

	@AfterClass
	public static void stopContext() {
		System.clearProperty("node.customerconfig.port");
		if (context != null) {
			context.close();
		}
		customerConfig.stop();
	}

	@Test
	public void interceptorStampsTheLoggedInUserOnChangedRows() throws Exception {
		context.getBean("loggedInUserRegistry", LoggedInUserRegistry.class)
				.setLoggedInUser(new CurrentLoggedInUser(42L, UUID.randomUUID(), UUID.randomUUID()));
		NodeService nodeService = context.getBean("nodeService", NodeService.class);
		context.getBean("transactionTemplate", TransactionTemplate.class).execute(status -> {
			Node node = nodeService.getNodeById(NodeTestContext.NODE_ID);
			nodeService.updateStatus(node, ActivityStatus.STARTED);
			return null;
		});
		try (Connection connection = NodeTestContext.connect(); Statement statement = connection.createStatement();
				ResultSet row = statement.executeQuery("select WEB_UPDATED from NODES where NODE_ID = " + NodeTestContext.NODE_ID)) {
			assertTrue(row.next());
			assertEquals(42L, row.getLong(1));
		}
	}

	@Test
	public void companyConstantsAreReadFromTheCustomerConfigService() {
		CompanyConstantService constants = context.getBean("companyConstantService", CompanyConstantService.class);
		Organization org = new Organization();
		org.setCustomerId(UUID.randomUUID());
		org.setHostnamePrefix("acme");
		constants.initializeOrganizationConfig(org, "dev");
		constants.setConstantValue(org, ConstantKey.KAFKA_PARTITION.name(), "3");

		assertEquals(Integer.valueOf(3), constants.getIntegerValue(org, ConstantKey.KAFKA_PARTITION));
		assertFalse(constants.getConstantBooleanValue(org, ConstantKey.AUDITSTORE_PRODUCER_SERVICE));
		assertTrue(constants.deleteConstantValue(org, ConstantKey.KAFKA_PARTITION.name()));
		assertNull(constants.getConstantValue(org, ConstantKey.KAFKA_PARTITION));
	}

	@Test
	public void lockIsHeldUntilReleased() throws Exception {
		ZooKeeperService locks = context.getBean("zooKeeperService", ZooKeeperService.class);
		ZooKeeperServiceImpl otherNode = new ZooKeeperServiceImpl();
		otherNode.setZooKeeperEnabled(true);
		otherNode.setHosts("127.0.0.1:2181");
		otherNode.setLockPath("/apex/locks/[topic]");
		otherNode.connect();
		String topic = "audit-test-" + UUID.randomUUID();
		try {
			ZooKeeperLockMonitor monitor = locks.lockAndWatch(topic);
			assertTrue(monitor.isLockHeld());
			assertFalse(otherNode.tryLock(topic));

			locks.unlock(topic);
			assertTrue(otherNode.lock(topic, 10, TimeUnit.SECONDS));
			for (int wait = 0; monitor.isLockHeld() && wait < 50; wait++) {
				Thread.sleep(100);
			}
			assertFalse(monitor.isLockHeld());
			otherNode.unlock(topic);
		} finally {
			otherNode.disconnect();
		}
	}

	@Test
	public void metricsAndMBeansAsTheNodeStartSetsThemUp() throws Exception {
		context.getBean("prometheusMetricsInitializer", PrometheusMetricsInitializer.class).init();
		LoginMXHolder.register();

		Set<String> metrics = Collections.list(CollectorRegistry.defaultRegistry.metricFamilySamples()).stream()
				.map(family -> family.name).collect(Collectors.toSet());
		assertTrue(metrics.toString(), metrics.contains("hibernate_session_opened"));
		assertTrue(metrics.toString(), metrics.contains("hikaricp_total_connections"));
		assertTrue(metrics.toString(), metrics.contains("system_load_average"));
		LoginMXHolder.instance.incrementLoggedIn();
		assertEquals(LoginMXHolder.instance.getCurrentLoggedIns(),
				ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(LoginMXBean.MBEAN_NAME), "CurrentLoggedIns"));
	}
}
