/*
 * Two tests start a node's Spring context from NodeTestContext in a temporary folder and check
 * what a NodeComponentContext does once a component is set on it. The first test starts the
 * message bus on a free broker port and registers one DelinkConsumer as consumer of
 * DelinkNotificationsMessage. A second component posts a message inside a transaction, and the
 * test waits on the consumer's queue for it, then marks it kept and reads its stored status
 * through JDBC. The second test writes status values in one transaction, overwrites them in a
 * second and reads them back through the services in a third. componentContext binds the context's
 * bean to a component, and DelinkConsumer supplies the bus settings and collects what it receives.
 */
package com.mitebex.apex.component.node;

import static org.junit.Assert.assertEquals;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.NodeComponentModelImpl;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.services.view.NodeComponentService;
import com.mitebex.apex.services.view.NodeService;
import com.mitebex.foundation.component.communication.Message;
import com.mitebex.foundation.component.communication.MessageBusComponent;
import com.mitebex.foundation.component.communication.MessageBusImpl;
import com.mitebex.foundation.component.communication.SubscriptionDescriptor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A component's node component context as the node's context makes it: a message posted through it crosses the
 * node's message bus to the component that consumes its type; the component's status is kept where its readers look.
 */
public class NodeComponentContextTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void postedMessageReachesTheConsumingComponent() throws Exception {
		// The broker URL must be set before the context starts, since the context reads it while
		// it builds; a free port keeps this broker from clashing with anything already listening.
		System.setProperty("node.broker.url", "tcp://localhost:" + freePort());
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			MessageBusImpl messageBus = context.getBean("messageBus", MessageBusImpl.class);
			// The bus is started by hand here, under the test node's id, and is shut down in the
			// finally block below.
			messageBus.setMessageBusId(NodeTestContext.NODE_ID);
			messageBus.start();
			try {
				DelinkConsumer consumer = new DelinkConsumer();
				NodeComponentContext consumerContext = componentContext(context, consumer);
				// The consumer declares its message type before the bus begins processing for it,
				// so its subscription is in place when the message arrives.
				consumerContext.consume(DelinkNotificationsMessage.class);
				messageBus.startMessageProcessing(consumer);

				// The poster is a second DelinkConsumer whose only role is to be the message's
				// poster; the assertion on getPoster below checks that its id "processBroker"
				// travels with the message.
				NodeComponentContext posterContext = componentContext(context, new DelinkConsumer("processBroker"));
				DelinkNotificationsMessage message = new DelinkNotificationsMessage();
				// The event id 5 shows up again as the message group "5" in the assertion below.
				message.setEventId(5);
				message.setNotificationIds(new ArrayList<Long>(Arrays.asList(11L, 12L)));
				context.getBean("transactionTemplate", TransactionTemplate.class).execute(status -> {
					posterContext.publish(DelinkNotificationsMessage.class);
					posterContext.post(message);
					return null;
				});

				// poll returns null if nothing arrives within 60 seconds, so a lost message ends
				// the test with a NullPointerException on the next line rather than with a failed
				// assertion.
				DelinkNotificationsMessage received = consumer.received.poll(60, TimeUnit.SECONDS);
				assertEquals(Arrays.asList(11L, 12L), received.getNotificationIds());
				assertEquals("5", received.getMessageGroup());
				assertEquals("processBroker", received.getPoster().getComponentId());

				// a consumed message its consumer keeps (NotificationEventImpl.keepMessage) stays stored, tagged WORKING
				received.setProperty(Message.MsgProp.KEEP, true);
				context.getBean("transactionTemplate", TransactionTemplate.class).execute(status -> {
					messageBus.consumed(received);
					return null;
				});
				// The row is looked up by the id the received message carries, so it is the same
				// stored message that was posted.
				assertEquals("WORKING", new JdbcTemplate(context.getBean("dataSource", DataSource.class))
						.queryForObject("select status from MSG_BUS_MSGS where MSG_ID = ?", String.class, received.getId()));
			} finally {
				// These calls run in finally so the bus's processing threads stop, waiting up to
				// 30000 ms, even when an assertion fails.
				messageBus.shutdown();
				messageBus.awaitTermination(30000);
			}
		}
	}

	/**
	 * The health monitor status, its failure message and the requested status are one parameter each of the
	 * component's node and type, replaced by the next update.
	 */
	@Test
	public void statusIsKeptWhereItsReadersLook() throws Exception {
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			TransactionTemplate transactions = context.getBean("transactionTemplate", TransactionTemplate.class);
			NodeComponentService nodeComponentService = context.getBean("nodeComponentService", NodeComponentService.class);
			NodeComponentContext componentContext = componentContext(context, new DelinkConsumer());
			// The model has type NODE_MANAGER, so the status parameters are written for that type
			// and the test node.
			NodeComponentModel model = new NodeComponentModelImpl();
			model.setType(ComponentType.NODE_MANAGER);
			transactions.execute(status -> {
				// The node is loaded inside the transaction before the model is handed to the
				// context that writes under it.
				model.setNode(context.getBean("nodeService", NodeService.class).getNodeById(NodeTestContext.NODE_ID));
				componentContext.setNodeComponentModel(model);
				componentContext.updateHealthMonitorStatus("starting");
				componentContext.updateHealthMonitorFailureMessage("no route");
				componentContext.updateRequestedStatus(ActivityStatus.STARTED);
				return null;
			});
			// Each update in this second transaction must replace the value written by the first,
			// which is what the reads below rely on.
			transactions.execute(status -> {
				componentContext.updateHealthMonitorStatus("running");
				componentContext.updateHealthMonitorFailureMessage("");
				componentContext.updateRequestedStatus(ActivityStatus.STOPPED);
				return null;
			});
			transactions.execute(status -> {
				assertEquals("running", nodeComponentService.getDeviceEngineHealthMonitorStatus(ComponentType.NODE_MANAGER, NodeTestContext.NODE_ID));
				assertEquals("", nodeComponentService.getDeviceEngineFailureMessage(ComponentType.NODE_MANAGER, NodeTestContext.NODE_ID));
				Collection<QualifiedConfigurationParameter> requested = context.getBean("configurationDAO", ConfigurationDAO.class)
						.loadAllNodManagerRequestedActivities().values();
				// Exactly one requested-activity parameter after two updates shows that the second
				// update replaced the first rather than adding a row.
				assertEquals(1, requested.size());
				assertEquals("STOPPED", requested.iterator().next().getValue());
				return null;
			});
		}
	}

	/**
	 * Fetches the "nodeComponentContext" bean and sets the given component on it, so whatever the
	 * context posts or consumes is on behalf of that component.
	 */
	private static NodeComponentContext componentContext(ClassPathXmlApplicationContext context, MessageBusComponent component) {
		NodeComponentContextImpl componentContext = context.getBean("nodeComponentContext", NodeComponentContextImpl.class);
		componentContext.setMessageBusComponent(component);
		return componentContext;
	}

	/**
	 * Binding port 0 lets the operating system choose a free port; the socket is closed on return,
	 * and only the number is kept.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * A component as the bus sees one: its id, the subscription of its inbound queue, and a receive method for the
	 * message type it consumes.
	 */
	public static class DelinkConsumer implements MessageBusComponent {

		private final String componentId;
		/**
		 * An unbounded queue: the bus's processing thread adds to it and the test thread waits on
		 * it with poll.
		 */
		final BlockingQueue<DelinkNotificationsMessage> received = new LinkedBlockingQueue<DelinkNotificationsMessage>();

		/**
		 * The default id is "notificationResolutionEngine"; only the poster in the first test uses
		 * another id.
		 */
		DelinkConsumer() {
			this("notificationResolutionEngine");
		}

		DelinkConsumer(String componentId) {
			this.componentId = componentId;
		}

		public void receiveDelinkNotificationsMessage(DelinkNotificationsMessage message) {
			received.add(message);
		}

		@Override
		public String getComponentId() {
			return componentId;
		}

		@Override
		public List<SubscriptionDescriptor> getSubscriptions() {
			// One SINGLE subscription whose queue name is derived from the id, for example
			// "inbound.notificationResolutionEngine".
			return Collections.singletonList(new SubscriptionDescriptor(componentId, componentId, null, null, "inbound." + componentId,
					SubscriptionDescriptor.SubscriptionType.SINGLE, null));
		}

		@Override
		public int getMessageProcessingThreadPoolSize() {
			// One core thread and, in the next method, a maximum of one thread mean received
			// messages are handled one at a time.
			return 1;
		}

		@Override
		public int getMessageProcessingMaxThreadPoolSize() {
			return 1;
		}

		@Override
		public String getSelector() {
			return null;
		}

		@Override
		public long getMessageProcessingIdleThreadTimeout() {
			// Idle processing threads time out after 60000 ms.
			return 60000L;
		}
	}
}
