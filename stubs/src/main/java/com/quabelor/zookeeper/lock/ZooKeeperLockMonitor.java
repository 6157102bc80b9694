/*
 * Stand-in for the ZooKeeper lock library (zookeeper.lock): watches the node of a held lock and
 * tells whether the lock is still held (the node goes when the session ends or the lock is
 * released).
 */
package com.quabelor.zookeeper.lock;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

public class ZooKeeperLockMonitor implements Watcher {

    private final ZooKeeper zooKeeper;
    private final String lockNode;
    private volatile boolean lockHeld = true;

    ZooKeeperLockMonitor(ZooKeeper zooKeeper, String lockNode) throws KeeperException, InterruptedException {
        this.zooKeeper = zooKeeper;
        this.lockNode = lockNode;
        lockHeld = zooKeeper.exists(lockNode, this) != null;
    }

    @Override
    public void process(WatchedEvent event) {
        if (event.getType() == Event.EventType.NodeDeleted || event.getState() == Event.KeeperState.Expired) {
            lockHeld = false;
            return;
        }
        try {
            lockHeld = zooKeeper.exists(lockNode, this) != null;
        } catch (KeeperException e) {
            lockHeld = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isLockHeld() {
        return lockHeld;
    }
}
