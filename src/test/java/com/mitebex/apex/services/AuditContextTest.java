/*
 * Shares one node context across all tests. It is started once after the key store is written and
 * a customer config server is started on a free port. That port and a temporary share folder reach
 * the context as system properties set before it starts. Each test takes beans from the context
 * and checks their effect through a raw JDBC connection, the file system, a second ZooKeeper
 * client, a Kafka listener or the platform MBean server. stopContext clears the properties and
 * stops what was started.
 */
package com.mitebex.apex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.AreaContextTest;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.model.registry.LoggedInUserRegistry;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.NodeService;
import com.mitebex.apex.services.zookeeper.ZooKeeperService;
import com.mitebex.apex.web.LoginMXBean;
import com.mitebex.apex.web.LoginMXHolder;
import com.quabelor.customerconfig.server.CustomerConfigServer;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.metrics.PrometheusMetricsInitializer;
import com.quabelor.revisions.AuditServiceRevision;
import com.quabelor.revisions.GroupSupervisorAuditServiceRevisionableObject;
import com.quabelor.revisions.listener.RevisionListenerService;
import com.quabelor.revisions.service.RevisionAuditingService;
import com.quabelor.services.AttachmentStorageService;
import com.quabelor.services.FileDetail;
import com.quabelor.zookeeper.lock.ZooKeeperLockMonitor;

import io.prometheus.client.CollectorRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.management.ObjectName;

import org.apache.avro.generic.GenericData;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The audit area of the node's context (behind the licence check): the audit interceptor of the session factory, tenant
 * configuration through the customer config stand-in, ZooKeeper locks (server on 127.0.0.1:2181) and revisions over
 * Kafka (127.0.0.1:9092; both started by .ci/run), change data capture audits, attachments in the local share folder,
 * and the metrics and MBeans the node's start sets up.
 */
public class AuditContextTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static CustomerConfigServer customerConfig;
	private static ClassPathXmlApplicationContext context;
	private static File keyStore;

	@BeforeClass
	public static void startContext() throws Exception {
		keyStore = AreaContextTest.writeKeyStoreOnClassPath();
		// Port 0 lets the server pick a free port, which is read back with getPort after start.
		customerConfig = new CustomerConfigServer(0, folder.newFolder("customer-config"));
		customerConfig.start();
		// Both properties are set before NodeTestContext.start, so the context can pick them up
		// while it starts.
		System.setProperty("node.customerconfig.port", String.valueOf(customerConfig.getPort()));
		System.setProperty("node.share.directory", folder.newFolder("share").getPath());
		context = NodeTestContext.start(folder.newFolder("node"));
	}

	@AfterClass
	public static void stopContext() {
		System.clearProperty("node.customerconfig.port");
		System.clearProperty("node.share.directory");
		// context stays null if the start failed, and then it is not closed.
		if (context != null) {
			context.close();
		}
		customerConfig.stop();
		keyStore.delete();
	}


	@Test
	public void interceptorStampsTheLoggedInUserOnChangedRows() throws Exception {
		// Registers user 42 as logged in. The interceptor is expected to write this id to
		// WEB_UPDATED on rows changed afterwards.
		context.getBean("loggedInUserRegistry", LoggedInUserRegistry.class)
				.setLoggedInUser(new CurrentLoggedInUser(42L, UUID.randomUUID(), UUID.randomUUID()));
		NodeService nodeService = context.getBean("nodeService", NodeService.class);
		// The update runs in a committed transaction, so the change passes through the session
		// factory's interceptor before the row is read over a separate connection.
		context.getBean("transactionTemplate", TransactionTemplate.class).execute(status -> {
			Node node = nodeService.getNodeById(NodeTestContext.NODE_ID);
			nodeService.updateStatus(node, ActivityStatus.STARTED);
			return null;
		});
		// A raw JDBC connection reads the committed column value without going through Hibernate.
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
		// The organization's configuration is initialized before any constant is set for it.
		constants.initializeOrganizationConfig(org, "dev");
		constants.setConstantValue(org, ConstantKey.KAFKA_PARTITION.name(), "3");

		assertEquals(Integer.valueOf(3), constants.getIntegerValue(org, ConstantKey.KAFKA_PARTITION));
		// A boolean constant never set for this organization reads as false.
		assertFalse(constants.getConstantBooleanValue(org, ConstantKey.AUDITSTORE_PRODUCER_SERVICE));
		// Deleting reports true because the constant existed; afterwards the lookup yields null.
		assertTrue(constants.deleteConstantValue(org, ConstantKey.KAFKA_PARTITION.name()));
		assertNull(constants.getConstantValue(org, ConstantKey.KAFKA_PARTITION));
	}

	@Test
	public void lockIsHeldUntilReleased() throws Exception {
		ZooKeeperService locks = context.getBean("zooKeeperService", ZooKeeperService.class);
		// A second ZooKeeper client on the same server and lock path, contending for the topic
		// like another node.
		ZooKeeperServiceImpl otherNode = new ZooKeeperServiceImpl();
		otherNode.setZooKeeperEnabled(true);
		otherNode.setHosts("127.0.0.1:2181");
		otherNode.setLockPath("/apex/locks/[topic]");
		otherNode.connect();
		// A random topic keeps this run apart from locks that other runs may hold.
		String topic = "audit-test-" + UUID.randomUUID();
		try {
			ZooKeeperLockMonitor monitor = locks.lockAndWatch(topic);
			assertTrue(monitor.isLockHeld());
			// tryLock fails at once while the context's service holds the lock.
			assertFalse(otherNode.tryLock(topic));

			locks.unlock(topic);
			// After the release, the other client must get the lock within 10 s.
			assertTrue(otherNode.lock(topic, 10, TimeUnit.SECONDS));
			// The monitor learns of the lock change asynchronously, so wait up to 50 × 100 ms = 5
			// s for it to report the lock as lost.
			for (int wait = 0; monitor.isLockHeld() && wait < 50; wait++) {
				Thread.sleep(100);
			}
			assertFalse(monitor.isLockHeld());
			otherNode.unlock(topic);
		} finally {
			// Disconnected in finally, so a failed assertion does not leave the second session
			// open.
			otherNode.disconnect();
		}
	}

	@Test
	public void revisionPublishedByTheProducerReachesTheRegisteredListenerOverKafka() throws Exception {
		Organization org = new Organization();
		org.setId(5L);
		org.setCustomerId(UUID.randomUUID());
		GroupImpl group = new GroupImpl();
		group.setOrganization(org);
		UUID supervisor = UUID.randomUUID();
		BlockingQueue<XAvroGenericRecord> received = new LinkedBlockingQueue<>();
		RevisionListenerService listeners = context.getBean("revisionListenerService", RevisionListenerService.class);
		// The second lambda admits only revisions for this organization's customer id, so
		// revisions of other organizations never reach the queue.
		listeners.registerRevisionListener((id, revision) -> received.add(revision), (id, revision) -> id.equals(org.getCustomerId()));
		listeners.start();
		RevisionAuditingService revisions = context.getBean("revisionAuditingService", RevisionAuditingService.class);

		// the listener's consumer joins the topic at its end: publish until a revision arrives
		XAvroGenericRecord revision = null;
		// Up to 60 attempts of about one second each; every attempt enqueues and emits a fresh
		// revision.
		for (int attempt = 0; revision == null && attempt < 60; attempt++) {
			revisions.enqueueRevision(new AuditServiceRevision(AuditServiceRevision.Operation.INSERT,
					new GroupSupervisorAuditServiceRevisionableObject(group, supervisor, null)));
			revisions.emitRevisions();
			revision = received.poll(1, TimeUnit.SECONDS);
		}

		assertNotNull(revision);
		GenericData.Record record = revision.toRecord();
		// The group is nested as supervisee and the supervisor UUID as supervisor, both under
		// groupSupervisor.
		GenericData.Record groupSupervisor = (GenericData.Record) record.get("groupSupervisor");
		assertEquals("INSERT", record.get("operation").toString());
		assertEquals(group.getUUID().toString(), ((GenericData.Record) groupSupervisor.get("supervisee")).get("id").toString());
		assertEquals(supervisor.toString(), ((GenericData.Record) groupSupervisor.get("supervisor")).get("id").toString());
	}

	@Test
	public void processAuditEventIsStoredAsChangeDataCaptureAudit() throws Exception {
		// The bean is fetched as AuditServiceImpl to reach its producer.
		AuditProducerService producer = context.getBean("auditService", AuditServiceImpl.class).getAuditProducerService();
		ProcessAuditEvent event = new ProcessAuditEvent(AlarmPointAuditEventType.TERMINATED_EVENT_BY_USER, 5L);
		event.setUuid(UUID.randomUUID());
		event.setEventUUID(UUID.randomUUID());
		UUID org = UUID.randomUUID();

		// produce runs inside a transaction and returns true when it stored the audit.
		assertTrue(context.getBean("transactionTemplate", TransactionTemplate.class).execute(status -> producer.produce(org, event)));
		try (Connection connection = NodeTestContext.connect(); Statement statement = connection.createStatement();
				ResultSet row = statement.executeQuery("select AUDIT_TYPE, ORG_UUID, EVENT_UUID from CDC_AUDITS where CDC_AUDIT_ID = '" + event.getUuid() + "'")) {
			assertTrue(row.next());
			// The event type TERMINATED_EVENT_BY_USER is stored under the audit type
			// EVENT_TERMINATED.
			assertEquals("EVENT_TERMINATED", row.getString(1));
			// getObject returns UUID objects for these columns, so they compare equal to the UUIDs
			// produced.
			assertEquals(org, row.getObject(2));
			assertEquals(event.getEventUUID(), row.getObject(3));
		}
	}

	@Test
	public void attachmentIsStoredInTheShareFolderAndReadBack() throws Exception {
		AttachmentStorageService storage = context.getBean("attachmentStorageService", AttachmentStorageService.class);
		Organization org = new Organization();
		org.setCustomerId(UUID.randomUUID());
		Path panel = Paths.get("panels", "7");

		storage.saveAttachment(org, panel, "note.txt", new ByteArrayInputStream("on call".getBytes(StandardCharsets.UTF_8)));

		// The file lands under the share folder, then the customer id, then the panel path.
		assertTrue(Files.isRegularFile(Paths.get(System.getProperty("node.share.directory"), org.getCustomerId().toString(), "panels", "7", "note.txt")));
		try (InputStream in = storage.getAttachment(org, panel, "note.txt")) {
			assertEquals("on call", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Listing the panel folder yields exactly the one file saved there.
		assertEquals(List.of("note.txt"), storage.listAttachments(org, panel).stream().map(FileDetail::getFilename).collect(Collectors.toList()));
	}

	@Test
	public void metricsAndMBeansAsTheNodeStartSetsThemUp() throws Exception {
		// init is called explicitly before the registry is read, as the node's start calls it.
		context.getBean("prometheusMetricsInitializer", PrometheusMetricsInitializer.class).init();
		LoginMXHolder.register();

		// The default registry is global to the JVM, so the set may also hold families registered
		// elsewhere.
		Set<String> metrics = Collections.list(CollectorRegistry.defaultRegistry.metricFamilySamples()).stream()
				.map(family -> family.name).collect(Collectors.toSet());
		assertTrue(metrics.toString(), metrics.contains("hibernate_session_opened"));
		assertTrue(metrics.toString(), metrics.contains("hikaricp_total_connections"));
		assertTrue(metrics.toString(), metrics.contains("system_load_average"));
		LoginMXHolder.instance.incrementLoggedIn();
		// Compares the holder's count with the attribute read through the platform MBean server,
		// showing that register published this instance under MBEAN_NAME.
		assertEquals(LoginMXHolder.instance.getCurrentLoggedIns(),
				ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(LoginMXBean.MBEAN_NAME), "CurrentLoggedIns"));
	}
}
