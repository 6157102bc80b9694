/*
 * Opens a ZooKeeper client and blocks until its watcher reports SyncConnected; if that takes
 * longer than the connection timeout, the client is closed and a RuntimeException is thrown. The
 * one-argument overload uses a 5000 ms session timeout and waits up to 30000 ms.
 */
package com.quabelor.zookeeper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

public class ConnectionHelper {
  public static final int DEFAULT_SESSION_TIMEOUT = 5000;
  /**
   * 30 seconds converted to milliseconds gives 30000.
   */
  public static final long DEFAULT_CONNECTION_TIMEOUT = TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);

  public ZooKeeper connect(String hosts, int sessionTimeout, long connectionTimeout)
      throws IOException, InterruptedException {
    // One count, so the first SyncConnected event releases the wait and later ones change nothing.
    final CountDownLatch connectedSignal = new CountDownLatch(1);
    ZooKeeper zooKeeper = new ZooKeeper(hosts, sessionTimeout,
        event -> {
          if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
            connectedSignal.countDown();
          }
        });

    if (connectedSignal.await(connectionTimeout, TimeUnit.MILLISECONDS)) {
      return zooKeeper;
    } else {
      // await returned false on timeout, so close the unconnected client before failing.
      zooKeeper.close();
      throw new RuntimeException("Failed to connect to zooKeeper server after "
          + connectionTimeout + "ms.");
    }
  }

  public ZooKeeper connect(String hosts)
      throws IOException, InterruptedException {
    return connect(hosts, DEFAULT_SESSION_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
  }
}
