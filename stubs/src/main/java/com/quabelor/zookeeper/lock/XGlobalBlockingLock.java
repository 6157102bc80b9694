/*
 * Stand-in for the ZooKeeper lock library (zookeeper.lock): a lock shared by every process that
 * uses the same lock directory, on the usual ZooKeeper recipe: each contender creates an
 * ephemeral sequential node in the directory; the lowest node holds the lock, the others wait
 * for the node just below theirs to go.
 */
package com.quabelor.zookeeper.lock;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;

public class XGlobalBlockingLock {

    private static final String NODE_PREFIX = "lock-";

    private final ZooKeeper zooKeeper;
    private final String lockDir;
    private final String name;
    private volatile String ownNode;

    public XGlobalBlockingLock(ZooKeeper zooKeeper, String lockDir, String name) {
        this.zooKeeper = zooKeeper;
        this.lockDir = lockDir;
        this.name = name;
    }

    /** Waits as long as it takes; true once the lock is held. */
    public boolean lock() throws KeeperException, InterruptedException {
        return acquire(-1L);
    }

    /** Waits at most the given time; false (and out of the queue) when the lock was not had. */
    public boolean lock(long timeout, TimeUnit unit) throws KeeperException, InterruptedException {
        return acquire(unit.toMillis(timeout));
    }

    /** Takes the lock only if nobody holds or waits for it now. */
    public boolean tryLock() throws KeeperException, InterruptedException {
        return acquire(0L);
    }

    /** Waits for the lock, then watches it. */
    public ZooKeeperLockMonitor lockAndMonitor() throws KeeperException, InterruptedException {
        return lock() ? new ZooKeeperLockMonitor(zooKeeper, lockDir + "/" + ownNode) : null;
    }

    public synchronized void unlock() throws KeeperException, InterruptedException {
        if (ownNode != null) {
            try {
                zooKeeper.delete(lockDir + "/" + ownNode, -1);
            } catch (KeeperException.NoNodeException e) {
                // already gone with its session
            }
            ownNode = null;
        }
    }

    /** Gives up the lock or the place in its queue. */
    public void close() {
        try {
            unlock();
        } catch (KeeperException e) {
            throw new IllegalStateException("Could not release lock " + name, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // waitMillis < 0: no limit
    private synchronized boolean acquire(long waitMillis) throws KeeperException, InterruptedException {
        long deadline = System.currentTimeMillis() + waitMillis;
        if (ownNode == null) {
            ensureDirectory();
            String created = zooKeeper.create(lockDir + "/" + NODE_PREFIX, name.getBytes(StandardCharsets.UTF_8),
                    ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
            ownNode = created.substring(created.lastIndexOf('/') + 1);
        }
        while (true) {
            List<String> nodes = zooKeeper.getChildren(lockDir, false);
            nodes.removeIf(node -> !node.startsWith(NODE_PREFIX));
            Collections.sort(nodes);
            int position = nodes.indexOf(ownNode);
            if (position < 0) {
                throw new IllegalStateException("Lock node " + ownNode + " of " + name + " has gone");
            }
            if (position == 0) {
                return true;
            }
            long remaining = deadline - System.currentTimeMillis();
            if (waitMillis >= 0 && remaining <= 0) {
                unlock();
                return false;
            }
            CountDownLatch predecessorGone = new CountDownLatch(1);
            if (zooKeeper.exists(lockDir + "/" + nodes.get(position - 1), event -> predecessorGone.countDown()) != null) {
                if (waitMillis < 0) {
                    predecessorGone.await();
                } else {
                    predecessorGone.await(remaining, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    private void ensureDirectory() throws KeeperException, InterruptedException {
        StringBuilder path = new StringBuilder();
        for (String part : lockDir.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            path.append('/').append(part);
            try {
                zooKeeper.create(path.toString(), new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            } catch (KeeperException.NodeExistsException e) {
                // made already
            }
        }
    }
}
