/*
 * Checks the ZooKeeper lock service built by hand without Spring, in two states: disabled and
 * pointed at a port with nothing listening. Disabled, connect does nothing and each lock call
 * returns false or null. Enabled, connect throws after the timeout, and later lock and unlock
 * calls throw too.
 */
package com.mitebex.apex.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * What the lock service does when ZooKeeper cannot be had: switched off, or not reachable.
 */
public class ZooKeeperServiceImplTest {

	@Test
	public void disabledServiceTakesNoLock() {
		// Enabled is never set, so the service stays disabled.
		ZooKeeperServiceImpl locks = new ZooKeeperServiceImpl();
		locks.setLockPath("/apex/locks/[topic]");
		locks.connect();

		assertFalse(locks.lock("revisions"));
		assertFalse(locks.tryLock("revisions"));
		assertFalse(locks.lock("revisions", 1, TimeUnit.SECONDS));
		assertNull(locks.lockAndWatch("revisions"));
		assertFalse(locks.isConnected());
	}

	@Test
	public void unreachableServerFailsTheConnectAndEveryLock() throws Exception {
		ZooKeeperServiceImpl locks = new ZooKeeperServiceImpl();
		locks.setZooKeeperEnabled(true);
		locks.setLockPath("/apex/locks/[topic]");
		// Port 0 gets a free local port; the socket closes at the end of the block, leaving nobody
		// listening there.
		try (ServerSocket unused = new ServerSocket(0)) {
			locks.setHosts("127.0.0.1:" + unused.getLocalPort());
		}
		// The 1000 ms timeout is the figure the expected connect error message quotes.
		locks.setConnectTimeout(1000);
		try {
			locks.connect();
			fail("connected to nothing");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to connect to zooKeeper server after 1000ms"));
		}
		assertFalse(locks.isConnected());
		try {
			locks.lock("revisions");
			fail("locked without a connection");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("has not been established"));
		}
		try {
			// Unlock of a topic never locked throws with its own message, separate from the
			// missing connection.
			locks.unlock("revisions");
			fail("unlocked what was never locked");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("revisions is not locked yet"));
		}
	}
}
