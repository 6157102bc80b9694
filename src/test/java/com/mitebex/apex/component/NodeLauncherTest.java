package com.mitebex.apex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.b2c.QlessMetricsJob;
import com.mitebex.foundation.application.ApplicationLauncher;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

/**
 * Starts a node in its own process on a fresh database (PostgreSQL database apex_test, role apex; system properties
 * apex.test.jdbc.url, .user, .password override them): behind the licence check (the node's context without the
 * licence interceptors), stopping it as an operator does, with SIGTERM; and as the README does, where the start stops
 * at the licence check.
 */
public class NodeLauncherTest {

	private static final long NODE_ID = NodeTestContext.NODE_ID;
	/** The node's job queues (emptied first) and StatsD server (as in b2c-test-metrics.properties). */
	private static final int REDIS_DATABASE = 5;
	private static final int STATSD_PORT = 18125;

	private static final String[] STEPS = { "start-up logging", "spring context", "bootstrap configuration", "database",
			"node record", "configuration", "licences", "message bus", "node components", "scheduler", "metrics", "audit", "job queues and callbacks", "shutdown" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The node's program behind the licence check: the node's context without the licence interceptors' file.
	 */
	public static class BehindTheLicenceCheck extends ApplicationLauncher {
		public static void main(String[] args) throws IOException {
			setApplicationFactory(new NodeApplicationFactory(args[0], NodeTestContext.locationsWithoutLicences()));
			start();
		}
	}

	@Test
	public void nodeStartsOnFreshDatabaseAndStopsOnShutdown() throws Exception {
		File properties = freshDatabase();
		try (Connection connection = NodeTestContext.connect();
				PreparedStatement parameter = connection.prepareStatement(
						"insert into QCPS (QCP_KEY, NODE_ID) values (?, ?)", new String[] { "qcp_id" });
				PreparedStatement value = connection.prepareStatement(
						"insert into QCP_VALUES (QCP_ID, POSITION, QCP_VALUE) values (?, 0, ?)")) {
			parameter.setString(1, "DB_CONNECTION_FAILOVER_ATTEMPTS");
			parameter.setLong(2, NODE_ID);
			parameter.executeUpdate();
			try (ResultSet keys = parameter.getGeneratedKeys()) {
				keys.next();
				value.setLong(1, keys.getLong(1));
			}
			value.setString(2, "3");
			value.executeUpdate();
		}

		File log = folder.newFile("node.log");
		try (Jedis redis = new Jedis("localhost")) {
			redis.select(REDIS_DATABASE);
			redis.flushDB();
		}
		DatagramSocket statsd = new DatagramSocket(STATSD_PORT, InetAddress.getByName("localhost"));
		Process node = start(BehindTheLicenceCheck.class, properties, log);
		try {
			waitFor(log, "Node " + NODE_ID + " is STARTED", node);
			// the job queue step has scheduled the recurring metrics job, whose worker sends the queue sizes
			try (Jedis redis = new Jedis("localhost")) {
				redis.select(REDIS_DATABASE);
				Set<String> metricsJobs = redis.zrange("ql:q:xMetricsQueue-recur", 0, -1);
				assertEquals(1, metricsJobs.size());
				assertEquals(QlessMetricsJob.class.getName(), redis.hget("ql:j:" + metricsJobs.iterator().next(), "klass"));
			}
			statsd.setSoTimeout(30000);
			DatagramPacket packet = new DatagramPacket(new byte[512], 512);
			statsd.receive(packet);
			String gauges = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			assertTrue(gauges, gauges.matches("(?s)quabelor\\.notifications\\.(message|callbacks)\\.queue\\.size\\.[^:]+:\\d+\\|g.*"));
			assertEquals("STARTED", activityStatus());
			assertTrue(read(log).contains("Node " + NODE_ID + " (test-node, APPLICATION_SERVER) was STOPPED"));
			assertTrue(read(log).contains("configuration DB_CONNECTION_FAILOVER_ATTEMPTS (node " + NODE_ID + ", component null)"));
			assertTrue(read(log).contains("Node " + NODE_ID + ": no licence is stored, so the node runs without licensed components"));
			assertTrue(read(log).contains("Scheduler quartzScheduler_$_NON_CLUSTERED started."));

			node.destroy();
			assertTrue(node.waitFor(60, TimeUnit.SECONDS));
		} finally {
			node.destroyForcibly();
			statsd.close();
		}
		String output = read(log);
		for (String step : STEPS) {
			assertTrue(step + ":\n" + output, output.contains("BEGIN  " + step));
			assertTrue(step + ":\n" + output, output.contains("END    " + step));
		}
		assertTrue(output, output.contains("job queue workers [callbackWorkerPool, retryWorkerPool, metricsWorkerPool]"));
		assertTrue(output.contains("Scheduler quartzScheduler_$_NON_CLUSTERED shutdown complete."));
		assertEquals("STOPPED", activityStatus());
		assertTrue(read(new File(folder.getRoot(), "node.out.log")).contains("Node " + NODE_ID + " is STARTED"));
	}

	@Test
	public void nodeStartStopsAtTheLicenceCheck() throws Exception {
		File properties = freshDatabase();
		File log = folder.newFile("node.log");
		Process node = start(NodeLauncher.class, properties, log);
		try {
			assertTrue(node.waitFor(120, TimeUnit.SECONDS));
		} finally {
			node.destroyForcibly();
		}
		assertEquals(1, node.exitValue());
		String output = read(log);
		assertTrue(output, output.contains("END    bootstrap configuration") && output.contains("BEGIN  database")
				&& !output.contains("END    database"));
		assertTrue(output, output.contains("Node start failed") && output.contains("nodeTransactionIsolationInterceptor")
				&& output.contains("ExceptionInInitializerError") && output.contains("LicenseInterceptor.<clinit>"));
		assertEquals("STOPPED", activityStatus());
	}

	/**
	 * A fresh database set up by the node's schema step, and the node's property file for it.
	 */
	private File freshDatabase() throws Exception {
		File properties = NodeTestContext.freshDatabase(folder.getRoot());
		NodeSchemaStep.main(new String[] { properties.getPath(), "test-node" });
		assertEquals("STOPPED", activityStatus());
		return properties;
	}

	private Process start(Class<?> program, File properties, File log) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dnode.broker.url=tcp://localhost:" + freePort(),
				"-D" + NodeStartUpLogger.LOG_DIRECTORY + "=" + folder.getRoot().getPath(), "-Dnode.redis.database=" + REDIS_DATABASE,
				"-Dnode.metrics.configuration=b2c-test-metrics.properties",
				program.getName(), properties.getPath());
		return builder.redirectErrorStream(true).redirectOutput(log).start();
	}

	private static String activityStatus() throws SQLException {
		try (Connection connection = NodeTestContext.connect();
				PreparedStatement statement = connection.prepareStatement("select ACTIVITY_STATUS from NODES where NODE_ID = ?")) {
			statement.setLong(1, NODE_ID);
			try (ResultSet result = statement.executeQuery()) {
				return result.next() ? result.getString(1) : null;
			}
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void waitFor(File log, String line, Process node) throws Exception {
		long deadline = System.currentTimeMillis() + 120000;
		while (!read(log).contains(line)) {
			if (!node.isAlive() || System.currentTimeMillis() > deadline) {
				throw new AssertionError("node did not log '" + line + "':\n" + read(log));
			}
			Thread.sleep(500);
		}
	}
}
