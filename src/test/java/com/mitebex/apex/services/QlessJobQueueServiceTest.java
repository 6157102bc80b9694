/*
 * Before the class runs, empties Redis database 3 and starts an HTTP server on a free loopback
 * port. The server records each request's path, body and Authorization header in POSTS, and
 * answers with the status code given after /status/ or with 200. It then starts the node context
 * on that database and asks for its WorkerPool beans. Tests queue work through jobQueueService or
 * directly with a qless Writer, then wait for the post with nextPost or for the job's hash in
 * Redis with awaitJob, each polling for up to 30 seconds. The context, server and POSTS are shared
 * by every test, so posts and jobs left by one test can still be there for the next; the helpers
 * pick out their target by path or by predicate.
 */
package com.mitebex.apex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.b2c.B2cDeliveryStatus;
import com.mitebex.apex.component.b2c.NotificationCallbackMessageFactory;
import com.mitebex.apex.component.b2c.QlessCallbackJob;
import com.mitebex.apex.component.b2c.XmlQlessSerializer;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.HttpClientDefaultServiceProvider;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.messaging.NotificationResponseMessage;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.mitebex.apex.model.messaging.b2c.ServiceProviderDeliveryMessage;
import com.mitebex.apex.model.messaging.b2c.ServiceProviderDeliveryMessageImpl;
import com.quabelor.qless.Context;
import com.quabelor.qless.RedisConfigBuilder;
import com.quabelor.qless.queue.Writer;
import com.quabelor.qless.worker.WorkerPool;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import redis.clients.jedis.Jedis;

/**
 * The B2C job queues on the local Redis (database 3, emptied first), with the node's context behind the licence check:
 * jobs queued through the job queue service are taken by the workers the node starts and run through their job
 * classes and processors; callbacks are posted to an HTTP server of the test, whose path says what it answers.
 */
public class QlessJobQueueServiceTest {

	/**
	 * The same index is passed to the node through node.redis.database and is used by the test's
	 * own Redis and qless clients.
	 */
	private static final int REDIS_DATABASE = 3;

	@ClassRule
	public static final TemporaryFolder FOLDER = new TemporaryFolder();

	/**
	 * Each entry holds path, body and Authorization header (null when absent); server threads fill
	 * it and nextPost drains it.
	 */
	private static final BlockingQueue<String[]> POSTS = new LinkedBlockingQueue<>();
	private static HttpServer server;
	private static ClassPathXmlApplicationContext context;
	private static QlessJobQueueService queues;
	/**
	 * Only the delivery test creates this pool; stop shuts it down only if that test ran.
	 */
	private static WorkerPool deliveryWorkers;

	@BeforeClass
	public static void start() throws Exception {
		try (Jedis jedis = new Jedis("localhost")) {
			jedis.select(REDIS_DATABASE);
			// flushDB empties only the database selected on the line above.
			jedis.flushDB();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			POSTS.add(new String[] { path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					exchange.getRequestHeaders().getFirst("Authorization") });
			// For /status/503/api/xm/1/vendor-responses, substring(8, 11) gives "503"; every other
			// path gets 200, and -1 means the response has no body. A path starting with /status/
			// must have three digits next.
			exchange.sendResponseHeaders(path.startsWith("/status/") ? Integer.parseInt(path.substring(8, 11)) : 200, -1);
			exchange.close();
		});
		server.start();
		// The property has to be set before the context starts, because the node's Redis clients
		// are built during that start.
		System.setProperty("node.redis.database", Integer.toString(REDIS_DATABASE));
		context = NodeTestContext.start(FOLDER.getRoot());
		queues = context.getBean("jobQueueService", QlessJobQueueService.class);
		// as the node's start does
		context.getBeansOfType(WorkerPool.class);
	}

	@AfterClass
	public static void stop() throws InterruptedException {
		if (deliveryWorkers != null) {
			// The workers are shut down before the context closes.
			deliveryWorkers.shutdown(5000);
		}
		context.close();
		server.stop(0);
		System.clearProperty("node.redis.database");
	}

	@Test
	public void deliveryIsTakenByAWorkerAndItsStatusCallbackPosted() throws Exception {
		ServiceProviderDeliveryMessageImpl delivery = new ServiceProviderDeliveryMessageImpl();
		delivery.setEventId(41);
		delivery.setOrgId(3);
		delivery.setDevice("+15550100");
		delivery.setDeviceType(DeviceType.TEXT_PHONE);
		HttpClientDefaultServiceProvider provider = new HttpClientDefaultServiceProvider();
		// A retry count of two on the provider; the refused callback later shows two attempts
		// remaining.
		provider.setRetryTimes(2);
		delivery.setServiceProviders(new ArrayList<ProtocolServiceProvider>(Collections.singletonList(provider)));
		delivery.setCallbacks(Collections.singletonList(new NotificationCallbackItem(NotificationCallbackItem.TYPE.DELIVERYSTATUS,
				url("/delivered"), "ops", "secret", "BASIC")));
		// the device engine that delivers through the provider is not in the tree: the test's handler stands for it
		queues.setHttpQueueJobHandler((job, data) -> {
			// The worker hands over the delivery as the first data element; the handler queues a
			// DELIVERED status callback built from its event, organization, device and provider,
			// then completes the job.
			ServiceProviderDeliveryMessage taken = (ServiceProviderDeliveryMessage) data[0];
			try {
				queues.queueCallbackMessage(NotificationCallbackMessageFactory.createDeliveryStatusMessage(taken.getOrgId(),
						taken.getEventId(), taken.getDeliveryStatusCallback(), taken.getDevice(), B2cDeliveryStatus.DELIVERED,
						"delivered to " + taken.getServiceProvider().getClass().getSimpleName(), null));
			} catch (Exception e) {
				// The lambda cannot throw checked exceptions, so any failure is wrapped in an
				// unchecked one.
				throw new IllegalStateException(e);
			}
			return new QlessJobProcessResult(QlessJobProcessResult.Operation.COMPLETE);
		});

		// The delivery is queued before any delivery worker exists, so it waits in Redis until the
		// pool below starts.
		assertEquals(0, queues.queue(delivery));
		deliveryWorkers = queues.createHttpWorkerPool(1);
		deliveryWorkers.start();

		String[] post = nextPost("/delivered");
		JsonObject status = JsonParser.parseString(post[1]).getAsJsonObject();
		// The event id 41 comes back as the string eventIdentifier, and detail names the class of
		// the provider the handler saw.
		assertEquals("41", status.get("eventIdentifier").getAsString());
		assertEquals("DELIVERED", status.get("status").getAsString());
		assertEquals("delivered to HttpClientDefaultServiceProvider", status.get("detail").getAsString());
		assertEquals("+15550100", status.get("device").getAsString());
		// The BASIC callback item's user and password are expected to arrive as this exact
		// Authorization header.
		assertEquals("Basic b3BzOnNlY3JldA==", post[2]);
		// The delivery job in xHttpDeliveryQueue ends in the complete state.
		assertEquals("complete", awaitJob("xHttpDeliveryQueue", job -> true).get("state"));
		// The successful callback's job is expected to have empty tags, unlike the ERROR tag of
		// the refused callbacks below.
		assertEquals("", awaitJob("xOutboundQueue", job -> url("/delivered").equals(callbackOf(job).getCallbackUrl())).get("tags"));
	}

	@Test
	public void callbacksTheReceiverRefusesAreRetriedOrFailedAsTheirAnswerSays() throws Exception {
		NotificationCallbackItem xmApi = new NotificationCallbackItem(NotificationCallbackItem.TYPE.XM_DELIVERYSTATUS,
				url("/status/503"), "6c1f0c52-3c9f-4a5e-9d4c-8a2f4a4e2b10");
		queues.queueCallbackMessage(NotificationCallbackMessageFactory.createDeliveryStatusMessage(5, 52, xmApi, "+15550101",
				B2cDeliveryStatus.FAILED, "no route", null, "30003", "Unreachable"));
		// An XM delivery-status callback posts to its URL with /api/xm/1/vendor-responses
		// appended; the path still begins with /status/503, so the server answers 503.
		String[] post = nextPost("/status/503/api/xm/1/vendor-responses");
		JsonObject vendorResponse = JsonParser.parseString(post[1]).getAsJsonObject();
		assertEquals("6c1f0c52-3c9f-4a5e-9d4c-8a2f4a4e2b10", vendorResponse.get("id").getAsString());
		assertEquals("FAILED", vendorResponse.get("status").getAsString());
		assertEquals("30003", vendorResponse.get("errorCode").getAsString());
		// After the 503, the job is expected to be scheduled again with 2 attempts remaining.
		Map<String, String> retried = awaitJob("xOutboundQueue", job -> url("/status/503").equals(callbackOf(job).getCallbackUrl())
				&& "scheduled".equals(job.get("state")));
		assertEquals("2", retried.get("remaining"));

		// A 401 answer is not retried: the job completes, tagged ERROR.
		NotificationCallbackItem unauthorized = new NotificationCallbackItem(NotificationCallbackItem.TYPE.RESPONSE, url("/status/401"));
		queues.queueCallbackMessage(NotificationCallbackMessageFactory.createResponseMessage(5, 53, unauthorized, "+15550102", "YES", null));
		assertEquals("YES", JsonParser.parseString(nextPost("/status/401")[1]).getAsJsonObject().get("response").getAsString());
		Map<String, String> failed = awaitJob("xOutboundQueue", job -> url("/status/401").equals(callbackOf(job).getCallbackUrl())
				&& "complete".equals(job.get("state")));
		assertEquals("ERROR", failed.get("tags"));

		// The throttle proxy message completes with an ERROR tag, and the poll below requires that
		// no request at all, to /throttle or elsewhere, arrives within a second.
		queues.queueCallbackMessage(NotificationCallbackMessageFactory.createThrottleProxyMessage(url("/throttle")));
		assertEquals("ERROR", awaitJob("xOutboundQueue", job -> url("/throttle").equals(callbackOf(job).getCallbackUrl())
				&& "complete".equals(job.get("state"))).get("tags"));
		assertNull(POSTS.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void jobsTheirHandlerCannotTakeFail() throws Exception {
		// The test's own qless client on the same database lets it enqueue jobs that the service
		// would never build.
		Context client = new Context("xqless", new XmlQlessSerializer());
		client.open(new RedisConfigBuilder().withDatabase(REDIS_DATABASE).build(), null, null);
		try {
			// A QlessCallbackJob is given a string where a callback message is expected, so the
			// job fails with failure group ClassCastException.
			String jid = new Writer(client, queues.getOutboundQueueName()).enqueue(0, null, 0, 3, null, null,
					QlessCallbackJob.class.getName(), new Object[] { "not a callback" });
			Map<String, String> failed = awaitJob("xOutboundQueue", job -> jid.equals(job.get("jid")) && "failed".equals(job.get("state")));
			assertEquals(ClassCastException.class.getName(), failed.get("failure-group"));
		} finally {
			client.close();
		}

		ServiceProviderDeliveryMessageImpl delivery = new ServiceProviderDeliveryMessageImpl();
		delivery.setEventId(77);
		delivery.setServiceProviders(new ArrayList<ProtocolServiceProvider>(Collections.singletonList(new HttpClientDefaultServiceProvider())));
		// A retry job for a delivery with a default provider is expected to fail with
		// UnsupportedOperationException.
		queues.queueRetryJob(delivery, 0);
		assertEquals(UnsupportedOperationException.class.getName(),
				awaitJob("xRetryQueue", job -> "failed".equals(job.get("state"))).get("failure-group"));
	}

	@Test
	public void responseJobHandsTheResponseOnAsItsCallback() throws Exception {
		// The response job's data is serialized with XmlQlessSerializer, the same serializer the
		// workers read with.
		Context client = new Context("xqless", new XmlQlessSerializer());
		client.open(new RedisConfigBuilder().withDatabase(REDIS_DATABASE).build(), null, null);
		try {
			// no NotificationResponseMessage implementation is in the tree; the test's carries the response
			new Writer(client, queues.getOutboundQueueName()).enqueue(0, null, 0, 3, null, null, QlessResponseJob.class.getName(),
					new Object[] { new XmlQlessSerializer().serialize(new Response(url("/responses"))) });
		} finally {
			client.close();
		}
		JsonObject response = JsonParser.parseString(nextPost("/responses")[1]).getAsJsonObject();
		// The fields of the post come from Response's fixed getters: event id 61, response ACK,
		// device +15550103.
		assertEquals("61", response.get("eventIdentifier").getAsString());
		assertEquals("ACK", response.get("response").getAsString());
		assertEquals("+15550103", response.get("device").getAsString());
	}

	/**
	 * Every getter returns a fixed value except the callback URL; getResponseDate returns the time
	 * of each call.
	 */
	static class Response implements NotificationResponseMessage {
		private static final long serialVersionUID = 1L;
		private final String callbackUrl;

		Response(String callbackUrl) {
			this.callbackUrl = callbackUrl;
		}

		@Override
		public long getEventId() {
			return 61;
		}

		@Override
		public int getOrgId() {
			return 3;
		}

		@Override
		public String getDevice() {
			return "+15550103";
		}

		@Override
		public String getResponse() {
			return "ACK";
		}

		@Override
		public String getCallbackUrl() {
			return callbackUrl;
		}

		@Override
		public java.util.Date getResponseDate() {
			return new java.util.Date();
		}
	}

	/**
	 * Builds an absolute URL from the server's actual bound host and port.
	 */
	private static String url(String path) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
	}

	/**
	 * Polls in 500 ms steps for up to 30 seconds; posts to other paths are set aside and put back
	 * in finally, so a later call can still find them, though their order in POSTS can change.
	 */
	private static String[] nextPost(String path) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		List<String[]> others = new ArrayList<>();
		try {
			while (System.currentTimeMillis() < deadline) {
				String[] post = POSTS.poll(500, TimeUnit.MILLISECONDS);
				if (post != null && post[0].equals(path)) {
					return post;
				} else if (post != null) {
					others.add(post);
				}
			}
			throw new AssertionError("no post to " + path);
		} finally {
			POSTS.addAll(others);
		}
	}

	/**
	 * When the job's first data element is not a callback message, as in the string job, a
	 * throttle message with a null URL is returned, so the predicates calling getCallbackUrl still
	 * work.
	 */
	private static NotificationCallbackMessage callbackOf(Map<String, String> job) {
		Object[] data = (Object[]) new XmlQlessSerializer().deserialize(job.get("data"));
		return data[0] instanceof NotificationCallbackMessage ? (NotificationCallbackMessage) data[0]
				: NotificationCallbackMessageFactory.createThrottleProxyMessage(null);
	}

	/**
	 * A job of the queue (its hash in Redis) that the condition holds for, within 30 seconds.
	 */
	private static Map<String, String> awaitJob(String queue, Predicate<Map<String, String>> condition) throws InterruptedException {
		// Within the deadline every job key ql:j:* is rescanned; a job has to be in the named
		// queue and carry data before the condition runs, which callbackOf needs.
		long deadline = System.currentTimeMillis() + 30000;
		try (Jedis jedis = new Jedis("localhost")) {
			jedis.select(REDIS_DATABASE);
			while (System.currentTimeMillis() < deadline) {
				for (String key : jedis.keys("ql:j:*")) {
					Map<String, String> job = jedis.hgetAll(key);
					if (queue.equals(job.get("queue")) && job.containsKey("data") && condition.test(job)) {
						return job;
					}
				}
				// 200 ms between full scans of the job keys.
				Thread.sleep(200);
			}
		}
		throw new AssertionError("no such job in " + queue);
	}
}
