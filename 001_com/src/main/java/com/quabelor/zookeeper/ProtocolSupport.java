package com.quabelor.zookeeper;

import com.mitebex.foundation.log.FormattedLogging;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Stat;

/**
 * Base support for working with recipes.
 */
public class ProtocolSupport {
  private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ProtocolSupport.class);

  /**
   * Not owned by this class; close() leaves it open.
   */
  protected final ZooKeeper zookeeper;
  private AtomicBoolean closed = new AtomicBoolean(false);
  private long retryDelay = 500L;
  private int retryCount = 10;
  /**
   * Every node created through this class gets this list. It is read at each create, so setAcl
   * affects only later creations.
   */
  private List<ACL> acl = ZooDefs.Ids.OPEN_ACL_UNSAFE;

  public ProtocolSupport(ZooKeeper zookeeper) {
    this.zookeeper = zookeeper;
  }

  /**
   * Closes this strategy and releases any ZooKeeper resources; but keeps the ZooKeeper
   * instance open.
   */
  public void close() {
    // compareAndSet makes doClose run at most once, even when close is called from several
    // threads.
    if (closed.compareAndSet(false, true)) {
      doClose();
    }
  }

  /**
   * return zookeeper client instance
   *
   * @return zookeeper client instance
   */
  public ZooKeeper getZookeeper() {
    return zookeeper;
  }

  /**
   * return the acl its using
   *
   * @return the acl.
   */
  public List<ACL> getAcl() {
    return acl;
  }

  /**
   * set the acl
   *
   * @param acl the acl to set to
   */
  public void setAcl(List<ACL> acl) {
    this.acl = acl;
  }

  /**
   * get the retry delay in milliseconds
   *
   * @return the retry delay
   */
  public long getRetryDelay() {
    return retryDelay;
  }

  /**
   * Sets the time waited between retry delays
   *
   * @param retryDelay the retry delay
   */
  public void setRetryDelay(long retryDelay) {
    this.retryDelay = retryDelay;
  }

  protected void doClose() {

  }

  /**
   * Performs a retry operation
   *
   * @param operation the operation to attempt
   * @return the valued returned from the operation
   * @throws org.apache.zookeeper.KeeperException
   * @throws InterruptedException
   */
  protected Object retryOperation(ZooKeeperOperation operation)
      throws KeeperException, InterruptedException {
    KeeperException exception = null;
    // Only connection loss is retried, up to retryCount attempts in all. Session expiry and every
    // other KeeperException propagate at once. After the last attempt, the first connection-loss
    // exception is thrown.
    for (int i = 0; i < retryCount; i++) {
      try {
        return operation.execute();
      } catch (KeeperException.SessionExpiredException e) {
        LOGGER.warn("Session expired for: " + zookeeper + " so reconnecting due to: " + e, e);
        throw e;
      } catch (KeeperException.ConnectionLossException e) {
        if (exception == null) {
          exception = e;
        }
        LOGGER.debug("Attempt {0} failed with connection loss so attempting to reconnect: {1}", i, e.getMessage());
        // The wait grows linearly: attempt 0 has none, attempt 1 waits 500 ms, attempt 2 1000 ms.
        // With the defaults the total is 500 * (1 + ... + 9) = 22500 ms.
        retryDelay(i);
      }
    }
    throw exception;
  }

  /**
   * Ensures that the given path exists with no data, the current ACL and no flags
   *
   * @param path the node path
   */
  protected void ensurePathExists(String path) {
    ensureExists(path, null, CreateMode.PERSISTENT);
  }

  /**
   * Ensures that the given path exists with the given data, the current ACL and flags
   *
   * @param path the node path
   * @param data the node data
   * @param flags the create mode
   */
  protected void ensureExists(final String path, final byte[] data,
                              CreateMode flags) {
    try {
      // KeeperException from the create is wrapped in a RuntimeException for the caller.
      createNode(path, true, data, flags);
    } catch (KeeperException e) {
      LOGGER.error("Caught: " + e, e);
      throw new RuntimeException(e);
    } catch (InterruptedException e) {
      LOGGER.error("Caught: " + e, e);
      Thread.interrupted();
    }
  }

  /**
   * Returns true if this protocol has been closed
   *
   * @return true if this protocol is closed
   */
  protected boolean isClosed() {
    return closed.get();
  }

  /**
   * Performs a retry delay if this is not the first attempt
   *
   * @param attemptCount the number of the attempts performed so far
   */
  protected void retryDelay(int attemptCount) {
    if (attemptCount > 0) {
      try {
        Thread.sleep(attemptCount * retryDelay);
      } catch (InterruptedException e) {
        LOGGER.debug("Failed to sleep: " + e, e);
      }
    }
  }

  protected void createNode(String path, boolean createParents, byte[] data, CreateMode flags)
      throws InterruptedException, KeeperException {
    try {
      create(path, data, flags);
    } catch (KeeperException e) {
      if (!createParents) {
        throw e;
      }
      // An existing node counts as success, so several clients can ensure the same path at once.
      if (e.code() == KeeperException.Code.NODEEXISTS) {
        return;
      }
      if (e.code() == KeeperException.Code.NONODE) {
        // Missing parent: create it first, then retry this path, recursing toward the root; e.g.
        // "/a/b/c" leads to "/a/b", then "/a". Parents get the same data and create mode as the
        // leaf. A path with no '/' makes substring throw.
        String parentDir = path.substring(0, path.lastIndexOf('/'));
        createNode(parentDir, createParents, data, flags);
        createNode(path, createParents, data, flags);
      } else {
        throw e;
      }
    }
  }

  private Object create(final String path, final byte[] data, CreateMode flags) throws KeeperException,
      InterruptedException {
    if (path == null) {
      throw new NullPointerException("Missing value for path");
    }

    return retryOperation(() -> {
      // The exists check runs inside the retried operation, so a node made by an earlier attempt
      // whose reply was lost counts as done; the path is returned either way.
      Stat stat = zookeeper.exists(path, false);
      if (stat != null) {
        return path;
      }
      return zookeeper.create(path, data, acl, flags);
    });
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }
}
