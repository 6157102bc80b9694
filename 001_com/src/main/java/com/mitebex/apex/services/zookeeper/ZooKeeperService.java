package com.mitebex.apex.services.zookeeper;

import com.quabelor.zookeeper.lock.ZooKeeperLockMonitor;

import java.util.concurrent.TimeUnit;

/**
 * Contract for distributed locking over ZooKeeper; lock names are the shared key, so every node
 * must use the same name for the same resource.
 */
public interface ZooKeeperService {

    /**
     * Sentinel for "no offset"; it is negative so it cannot collide with a real zero-based offset.
     */
    public static final long INVALID_OFFSET = -1;

    /**
     * Returns if ZooKeeper is enabled
     */
    boolean isZooKeeperEnabled();

    /**
     * Connects to ZooKeeper
     */
    void connect();

    /**
     * Closes zookeeper connection
     */
    void disconnect();

    /**
     * Attempts to obtain a distributed lock on the given name with no timeout
     *
     * @param lockName
     * @return returns true if the lock was obtained and false otherwise
     */
    boolean lock(String lockName);

    /**
     * Attempts to obtain a distributed lock on the given name with no timeout
     *
     * @param lockName
     * @return the zookeeper lock monitor, which can be queried to see if the lock was acquired
     */
    ZooKeeperLockMonitor lockAndWatch(String lockName);

    /**
     * Attempts to obtain a distributed lock on the given name with the given timeout
     *
     * @param lockName
     * @param timeout
     * @param timeUnit
     * @return returns true if the lock was obtained and false otherwise
     */
    boolean lock(String lockName, long timeout, TimeUnit timeUnit);

    /**
     * Tries to obtain a distributed lock on the given name
     *
     * @param lockName
     * @return returns true if the lock was obtained and false otherwise
     */
    boolean tryLock(String lockName);

    /**
     * Unlocks the zookeeper lock with the given name
     *
     * @param lockName
     */
    void unlock(String lockName);

    /**
     * If connected to ZooKeeper
     */
    boolean isConnected();

}
