package com.mitebex.apex.component.node;

import static org.junit.Assert.assertEquals;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.foundation.component.communication.MessageBusComponent;
import com.mitebex.foundation.component.communication.MessageBusImpl;
import com.mitebex.foundation.component.communication.SubscriptionDescriptor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A message a component posts through its node component context crosses the node's message bus to the
 * component that consumes its type, whose receive method the bus calls.
 */
public class NodeComponentContextBusTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void postedMessageReachesTheConsumingComponent() throws Exception {
		System.setProperty("node.broker.url", "tcp://localhost:" + freePort());
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			MessageBusImpl messageBus = context.getBean("messageBus", MessageBusImpl.class);
			messageBus.setMessageBusId(NodeTestContext.NODE_ID);
			messageBus.start();
			try {
				DelinkConsumer consumer = new DelinkConsumer();
				NodeComponentContext consumerContext = componentContext(context, consumer);
				consumerContext.consume(DelinkNotificationsMessage.class);
				messageBus.startMessageProcessing(consumer);

				NodeComponentContext posterContext = componentContext(context, new DelinkConsumer("processBroker"));
				DelinkNotificationsMessage message = new DelinkNotificationsMessage();
				message.setEventId(5);
				message.setNotificationIds(new ArrayList<Long>(Arrays.asList(11L, 12L)));
				context.getBean("transactionTemplate", TransactionTemplate.class).execute(status -> {
					posterContext.publish(DelinkNotificationsMessage.class);
					posterContext.post(message);
					return null;
				});

				DelinkNotificationsMessage received = consumer.received.poll(60, TimeUnit.SECONDS);
				assertEquals(Arrays.asList(11L, 12L), received.getNotificationIds());
				assertEquals("5", received.getMessageGroup());
				assertEquals("processBroker", received.getPoster().getComponentId());
			} finally {
				messageBus.shutdown();
				messageBus.awaitTermination(30000);
			}
		}
	}

	private static NodeComponentContext componentContext(ClassPathXmlApplicationContext context, MessageBusComponent component) {
		NodeComponentContextImpl componentContext = context.getBean("nodeComponentContext", NodeComponentContextImpl.class);
		componentContext.setMessageBusComponent(component);
		return componentContext;
	}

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
		final BlockingQueue<DelinkNotificationsMessage> received = new LinkedBlockingQueue<DelinkNotificationsMessage>();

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
			return Collections.singletonList(new SubscriptionDescriptor(componentId, componentId, null, null, "inbound." + componentId,
					SubscriptionDescriptor.SubscriptionType.SINGLE, null));
		}

		@Override
		public int getMessageProcessingThreadPoolSize() {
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
			return 60000L;
		}
	}
}
