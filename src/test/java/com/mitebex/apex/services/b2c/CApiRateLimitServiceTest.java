package com.mitebex.apex.services.b2c;

import static org.junit.Assert.assertEquals;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.b2c.NotificationCallbackMessageFactory;
import com.mitebex.apex.model.b2c.CnsRegistry;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import redis.clients.jedis.Jedis;

/**
 * The API's rate limit follows the active jobs the node's cApiRateLimitService samples from the job queues on the local
 * Redis (database 4, emptied first): the shared maximum rate while there is capacity, each client's own rate (or the
 * default one for an unknown key) once the callback jobs fill it. The CNS registry's mapping is not in this branch, so
 * the test gives the context a registry service that knows one client.
 */
public class CApiRateLimitServiceTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private ClassPathXmlApplicationContext context;

	@After
	public void stop() {
		context.close();
		System.clearProperty("node.redis.database");
	}

	@Test
	public void clientsGetTheirOwnRateOnceTheQueuesAreFull() throws Exception {
		try (Jedis jedis = new Jedis("localhost")) {
			jedis.select(4);
			jedis.flushDB();
		}
		System.setProperty("node.redis.database", "4");
		context = NodeTestContext.start(folder.getRoot());
		CnsRegistry client = new CnsRegistry();
		client.setRateLimit(30);
		context.getBeanFactory().registerSingleton("cnsRegistryService", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CnsRegistryService.class },
				(proxy, method, args) -> method.getName().equals("findByApiKey") && "key-30".equals(args[0]) ? client : null));
		CApiRateLimitServiceImpl rateLimits = context.getBean("cApiRateLimitService", CApiRateLimitServiceImpl.class);
		rateLimits.setMaxActiveCallbackCapacity(2);
		JobQueueService queues = context.getBean("jobQueueService", JobQueueService.class);

		assertEquals(2250, rateLimitWithin(rateLimits, 2250));

		NotificationCallbackItem callback = new NotificationCallbackItem(NotificationCallbackItem.TYPE.RESPONSE, "http://localhost/response");
		queues.queueCallbackMessage(NotificationCallbackMessageFactory.createResponseMessage(4, 1, callback, "+15550100", "YES", null));
		queues.queueCallbackMessage(NotificationCallbackMessageFactory.createResponseMessage(4, 2, callback, "+15550101", "NO", null));
		assertEquals(30, rateLimitWithin(rateLimits, 30));
		assertEquals(1, rateLimits.getRateLimit("unknown"));
	}

	/**
	 * The client's rate once it is the expected one (the service samples the queues every 2 seconds), or after 10 seconds.
	 */
	private static int rateLimitWithin(CApiRateLimitServiceImpl rateLimits, int expected) throws InterruptedException {
		int rate = rateLimits.getRateLimit("key-30");
		for (int i = 0; i < 100 && rate != expected; i++) {
			Thread.sleep(100);
			rate = rateLimits.getRateLimit("key-30");
		}
		return rate;
	}
}
