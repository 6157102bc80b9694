/*
 * Checks an integration callback end to end: a loopback HTTP server records each request body it
 * receives and answers 202, and the callback consumer and producer are switched on through system
 * properties before the node context starts. The test registers proxy services from service() in
 * the context, stores an event whose status callback points at that server, and has the callback
 * producer queue messages for an EVENT_CREATED audit inside a transaction. The delivery service is
 * started only after that, and the test waits for the posted body and for the audit event. The
 * posts and audits queues pass data from the server and proxy threads to the test thread. stop()
 * undoes the system properties and the broker queues and exchanges named after the organization.
 */
package com.quabelor.callbacks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.apex.services.apia.MessageService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.reb.services.callbacks.CallbackProducerService;
import com.quabelor.services.ServiceWithStatus;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * An integration callback of an event, made from the callbacks stored with the event, goes through the local RabbitMQ
 * to the node's callback consumer, which posts it to an HTTP server of the test and audits the answer. The node's
 * context behind the licence check; the audit, organization, event, integration and APIA message services of other
 * areas are not in this branch, so the test gives the context small ones of its own (the audit service records what it
 * is given, the organization service names the test's organization as the only active one).
 */
public class CallbackDeliveryServiceTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled by the HTTP handler on the server's own thread and drained by the test with a timed
	 * poll, so a blocking queue hands each body across threads.
	 */
	private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
	/**
	 * Filled by the proxy's saveOrUpdateAuditEvent, which the callback consumer reaches after
	 * posting, outside the test thread.
	 */
	private final BlockingQueue<AuditEvent> audits = new LinkedBlockingQueue<>();
	/**
	 * A fresh customer id per test instance keeps queue names distinct between runs; the proxy
	 * reports it as the only active organization, and stop() rebuilds the same queue names from
	 * it.
	 */
	private final UUID customerId = UUID.randomUUID();
	private ClassPathXmlApplicationContext context;
	private HttpServer server;

	/**
	 * Each part is null-checked because the test can fail before the context or server exists; the
	 * broker cleanup still runs in that case.
	 */
	@After
	public void stop() throws Exception {
		if (context != null) {
			context.close();
		}
		if (server != null) {
			server.stop(0);
		}
		// Cleared so later tests in the same JVM do not start with callbacks switched on.
		System.clearProperty("node.callbacks.consumer");
		System.clearProperty("node.callbacks.producer");
		// A default ConnectionFactory connects to the local broker with the client library's
		// default host, port and credentials.
		ConnectionFactory factory = new ConnectionFactory();
		try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
			// The name joins a fixed prefix, the customer id and the hostname prefix the test
			// gives the organization, so both must match what the test used; the dead-letter queue
			// and exchanges take the same name plus a suffix.
			String queue = "quabelor.callbacks.requests." + customerId + ".acme";
			channel.queueDelete(queue);
			channel.queueDelete(queue + ".DLQ");
			channel.exchangeDelete(queue);
			channel.exchangeDelete(queue + ".DLEX");
		}
	}

	@Test
	public void eventStatusCallbackGoesThroughRabbitMQToTheIntegrationsUrl() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress(); a backlog of 0
		// means the system default, and binding to loopback keeps the server local.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/status", exchange -> {
			posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the 202 with no response body; close() ends the exchange so the
			// client sees a complete answer.
			exchange.sendResponseHeaders(202, -1);
			exchange.close();
		});
		server.start();
		// Set before the context starts and cleared again in stop().
		System.setProperty("node.callbacks.consumer", "true");
		System.setProperty("node.callbacks.producer", "true");
		context = NodeTestContext.start(folder.getRoot());
		// Every one of these singletons is the same dynamic proxy from service(), typed to a
		// different interface.
		context.getBeanFactory().registerSingleton("auditService", service(AuditService.class));
		context.getBeanFactory().registerSingleton("organizationService", service(OrganizationService.class));
		context.getBeanFactory().registerSingleton("apiaMessageService", service(MessageService.class));
		context.getBeanFactory().registerSingleton("integrationManagementService", service(IntegrationManagementService.class));
		context.getBeanFactory().registerSingleton("eventService", service(EventService.class));
		// The URL is built from the address and port the server actually bound, since port 0 was
		// requested.
		storeEventWithStatusCallback(9L, "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/status");

		Organization organization = new Organization();
		organization.setCustomerId(customerId);
		organization.setHostnamePrefix("acme");
		// The event id must be the 9 stored above so the producer finds the stored callbacks; the
		// status ACTIVE reappears in the posted body and in the audit message.
		ProcessAuditEvent created = new ProcessAuditEvent(AlarmPointAuditEventType.EVENT_CREATED, 4L);
		created.setEventId(9L);
		created.setEventStatus("ACTIVE");
		CallbackProducerService producer = context.getBean("callbackProducerService", CallbackProducerService.class);
		// The producer call runs inside the context's transaction template, so its database work
		// happens within a transaction.
		context.getBean("transactionTemplate", TransactionTemplate.class).execute(status -> {
			producer.createIntegrationCallbackMessages(organization, created);
			return null;
		});

		CallbackDeliveryService delivery = context.getBean(CallbackDeliveryService.BEAN_NAME, CallbackDeliveryService.class);
		// Delivery starts only after the messages are queued, and its status must be STARTED
		// before the test waits for a post.
		delivery.start();
		assertEquals(ServiceWithStatus.Status.STARTED, delivery.getStatus());

		// Waits at most 30 seconds; a null result means nothing was posted in time, which the next
		// assertion reports.
		String post = posts.poll(30, TimeUnit.SECONDS);
		assertTrue("no callback was posted", post != null);
		JsonObject body = JsonParser.parseString(post).getAsJsonObject();
		// The body carries the status in lower case although the event status was ACTIVE, and the
		// Site value comes from the property rows written by storeEventWithStatusCallback.
		assertEquals("active", body.get("status").getAsString());
		assertEquals(9L, body.get("eventIdentifier").getAsLong());
		assertEquals("EVENT_CREATED", body.getAsJsonObject("statusChanged").get("auditType").getAsString());
		assertEquals("Oslo", body.getAsJsonArray("eventProperties").get(0).getAsJsonObject().get("Site").getAsString());
		// A second wait of up to 30 seconds for the audit the consumer records once it has the
		// server's answer; a timeout leaves null, and the next line then fails with a
		// NullPointerException.
		AlarmPointAuditEvent audit = (AlarmPointAuditEvent) audits.poll(30, TimeUnit.SECONDS);
		assertEquals(AlarmPointAuditEventType.REPORT_STATUS, audit.getApAuditEventType());
		assertTrue(audit.getAuditMessage(), audit.getAuditMessage().startsWith("Successfully sent event status ACTIVE"));
	}

	/**
	 * The event's stored callbacks (ev_metadata) and one property of its form marked for callbacks, in the tables the
	 * callback queries read.
	 */
	private void storeEventWithStatusCallback(long eventId, String url) throws Exception {
		// The rows are linked by id: event 9 uses message panel 1, panel section 1 belongs to that
		// panel, and the section item ties property 1 to section 1 with is_include_in_callbacks
		// set to 'Y'.
		try (java.sql.Connection connection = NodeTestContext.connect(); Statement statement = connection.createStatement()) {
			try (PreparedStatement insert = connection.prepareStatement("INSERT INTO ev_metadata (ev_id, callbacks) VALUES (?, ?)")) {
				insert.setLong(1, eventId);
				// One status callback with no authentication, in the JSON shape the callback
				// queries read from ev_metadata.
				insert.setString(2, "{\"status\": [{\"url\": \"" + url + "\", \"authType\": \"NONE\", \"triggerType\": \"status\"}]}");
				insert.executeUpdate();
			}
			try (PreparedStatement insert = connection.prepareStatement("INSERT INTO evs (ev_id, version, message_panel_id) VALUES (?, 0, 1)")) {
				insert.setLong(1, eventId);
				insert.executeUpdate();
			}
			// Communication row 1 of type EVENT belongs to the event; the field and value rows
			// below hang off it.
			try (PreparedStatement insert = connection.prepareStatement(
					"INSERT INTO comm (comm_id, when_updated, comm_type, comm_ev_id) VALUES (1, now(), 'EVENT', ?)")) {
				insert.setLong(1, eventId);
				insert.executeUpdate();
			}
			statement.execute("INSERT INTO property (property_id, property_type, name, base_type) VALUES (1, 'TEXT', 'Site', 3)");
			statement.execute("INSERT INTO panel_section (section_id, message_panel_id) VALUES (1, 1)");
			statement.execute("INSERT INTO panel_section_item (id, property_id, panel_section_id, is_include_in_callbacks) VALUES (1, 1, 1, 'Y')");
			// Field 1 of communication 1 carries the value 'Oslo' at position 0, which the
			// assertion expects back under the name Site in eventProperties.
			statement.execute("INSERT INTO comm_flds (comm_fld_id, when_updated, comm_id, name) VALUES (1, now(), 1, 'xappprop_site')");
			statement.execute("INSERT INTO comm_values (comm_fld_id, position, value) VALUES (1, 0, 'Oslo')");
		}
	}

	/**
	 * Answers calls by method name only, so one handler serves all five interfaces: audit saves
	 * are recorded, the active organization list holds only the test's customer id, toString names
	 * the interface, and any other call, equals and hashCode included, throws
	 * UnsupportedOperationException so an unexpected call surfaces in the test.
	 */
	@SuppressWarnings("unchecked")
	private <T> T service(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
				case "saveOrUpdateAuditEvent":
					audits.add((AuditEvent) args[0]);
					return null;
				case "getAllActiveOrgUuids":
					return Collections.singletonList(customerId.toString());
				case "toString":
					return type.getSimpleName() + " of the test";
				default:
					throw new UnsupportedOperationException(method.getName());
			}
		});
	}
}
