package com.mitebex.apex.services;

import com.mitebex.apex.services.zookeeper.ZooKeeperService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.zookeeper.ConnectionHelper;
import com.quabelor.zookeeper.lock.XGlobalBlockingLock;
import com.quabelor.zookeeper.lock.ZooKeeperLockMonitor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.ZooKeeper;

@ThreadSafe
public class ZooKeeperServiceImpl implements ZooKeeperService {
    private final Object $lock = new Object[0];

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ZooKeeperServiceImpl.class);

    private ZooKeeper zooKeeper;
    private ConnectionHelper connectionHelper = new ConnectionHelper();
    private final Map<String, XGlobalBlockingLock> xGlobalBlockingLocks = new ConcurrentHashMap<String, XGlobalBlockingLock>();

    private boolean zooKeeperEnabled;
    private boolean warnOnConnectionLost = true;

    // 15 sec
    private int sessionTimeout = 15000;
    // 30 sec
    private int connectTimeout = 30000;

    //comma separated list of the hosts e.g. hosta:2886,hostb:2886,hostc:2886
    private String hosts;

    /**
     *  Note the [topic] substring must be present!
     */
    private String lockPath;

    private boolean isZkConnected;

    @Override
    public void connect() {
        synchronized ($lock) {
            if (zooKeeperEnabled == false) {
                return;
            }
            doConnect();
        }
    }

    @Override
    public void disconnect() {
        synchronized ($lock) {
            if (zooKeeperEnabled == false) {
                return;
            }
            doDisconnect();
        }
    }

    @Override
    public boolean lock(String topic) {
        // The first timed-out or failed attempt returns false without keeping anything, but the
        // lock object stays cached per path until unlock or disconnect.
        return (Boolean) executeOperation(
                path -> xGlobalBlockingLocks.computeIfAbsent(path, k -> new XGlobalBlockingLock(zooKeeper, path, path)).lock(),
                false, getLockPath(topic));
    }

    /**
     * Same as {@link #lock(String)} but will also return a {@link ZooKeeperLockMonitor}.
     *
     * @param topic
     * @return a {@link ZooKeeperLockMonitor}.
     */
    @Override
    public ZooKeeperLockMonitor lockAndWatch(String topic) {
        return (ZooKeeperLockMonitor) executeOperation(
                path -> xGlobalBlockingLocks.computeIfAbsent(path, k -> new XGlobalBlockingLock(zooKeeper, path, path)).lockAndMonitor(),
                null, getLockPath(topic));
    }

    @Override
    public boolean lock(String topic, long timeout, TimeUnit unit) {
        String path = getLockPath(topic);
        // Unlike the untimed lock, a false result removes the cached lock so a later call starts
        // from a fresh lock object.
        boolean result = (Boolean) executeOperation(
                p -> xGlobalBlockingLocks.computeIfAbsent(p, k -> new XGlobalBlockingLock(zooKeeper, p, p)).lock(timeout, unit),
                false, path);

        if (result == false) {
            xGlobalBlockingLocks.remove(path);
        }
        return result;
    }

    @Override
    public boolean tryLock(String topic) {
        return (Boolean) executeOperation(
                path -> xGlobalBlockingLocks.computeIfAbsent(path, k -> new XGlobalBlockingLock(zooKeeper, path, path)).tryLock(),
                false, getLockPath(topic));
    }

    @Override
    public void unlock(String topic) {
        String path = getLockPath(topic);

        // The cached lock is removed before the unlock runs, so an unlock that throws still leaves
        // the path free of a cached lock.
        XGlobalBlockingLock lock = xGlobalBlockingLocks.remove(path);
        if (lock == null) {
            throw new RuntimeException(topic + " is not locked yet.");
        }
        executeOperation(p -> {
                    lock.unlock();
                    return true;
                },
                false, path);
    }

    /**
     * @return True if connected to ZooKeeper, false if not.
     */
    @Override
    public boolean isConnected() {
        return isZkConnected;
    }

    /**
     * Encapsulates the execution flow such that it can be called by a lambda expression.
     */
    @FunctionalInterface
    private static interface Operation {
        Object execute(String path) throws InterruptedException, KeeperException;
    }

    /**
     * Wraps the operation execution.
     *
     * @param op Lambda operation.
     * @param errorValue Return value if ZooKeeper is disabled or the session has expired.
     * @param path Lock path passed to the operation.
     *
     * @return The result of execution of the lambda operation, or the errorValue if ZooKeeper is disabled or the session has expired.
     */
    private Object executeOperation(Operation op, Object errorValue, String path) {
        // When ZooKeeper is disabled every lock call returns errorValue (false or null) without
        // touching a server.
        if (!checkConfigured()) {
            return errorValue;
        }
        try {
            return op.execute(path);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        } catch (KeeperException.SessionExpiredException ex) {
            LOGGER.warn("ZooKeeper session expired", ex);
            // This runs outside $lock, so it can race with connect or disconnect on other threads.
            reconnect();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return errorValue;
    }

    /**
     * Reconnects to ZooKeeper.
     */
    private void reconnect() {
        // Disconnect first: doConnect does nothing while zooKeeper is non-null, and doDisconnect
        // also closes and drops all cached locks bound to the old session.
        doDisconnect();
        doConnect();
    }

    private boolean checkConfigured() {
        synchronized ($lock) {
            if (!zooKeeperEnabled) {
                return false;
            }

            if (zooKeeper == null) {
                throw new RuntimeException("Connection to Zookeeper has not been established");
            }
        }
        return true;
    }

    /**
     * Callers hold $lock, except reconnect. With zooKeeper already set this does nothing; an
     * interrupted connect leaves zooKeeper null, so later lock calls throw.
     */
    private void doConnect() {
        // This can be true in the event of a disconnect / reconnect.
        if (zooKeeper == null) {
            try {
                zooKeeper = connectionHelper.connect(hosts, sessionTimeout, connectTimeout);
                warnOnConnectionLost = true;
                isZkConnected = true;
                // The watcher keeps isZkConnected in step with the session state after the initial
                // connect.
                zooKeeper.register(ev -> {
                    checkConnection(ev);
                });
            } catch (InterruptedException ex) {
                // "Swallow" ...
                Thread.interrupted();
            } catch (IOException ex) {
                LOGGER.error("Failed to connect to zooKeeper server", ex);
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Cached locks are closed even when zooKeeper is already null, so the map is always empty
     * afterwards.
     */
    private void doDisconnect() {
        xGlobalBlockingLocks.values().forEach(e -> e.close());
        xGlobalBlockingLocks.clear();

        if (zooKeeper != null) {
            try {
                // Clearing this first stops the watcher from logging or changing state while the
                // close is intended.
                warnOnConnectionLost = false;
                isZkConnected = false;
                zooKeeper.close();
            } catch (InterruptedException ex) {
                // "Swallow" ...
                Thread.interrupted();
                LOGGER.error("Failed to close zoo keeper.", ex);
            }
            catch (Exception ex) {
                LOGGER.error("Failed to close zoo keeper.", ex);
            }
            // Nulled even when close failed, so the next doConnect always opens a new session.
            zooKeeper = null;
        }
    }

    /**
     * Only SyncConnected and Disconnected change state; other states, such as Expired, are ignored
     * here.
     */
    private void checkConnection(WatchedEvent event) {
        if (warnOnConnectionLost) {
            switch (event.getState()) {
            case SyncConnected:
                isZkConnected = true;
                break;
            case Disconnected:
                isZkConnected = false;
                LOGGER.warn("Lost connection to Zookeeper. " + event.toString());
                break;
            }
        }
    }

    /**
     * Every "[topic]" occurrence is replaced; without one in lockPath, all topics share a single
     * lock path.
     */
    private String getLockPath(String kafkaTopic) {
        return lockPath.replace("[topic]", kafkaTopic);
    }

    /************************************************************************
     * Spring-injected resources.
     */

    /**
     * Set the lock path.
     * @param lockPath Note the [topic] substring must be present!
     */
    public void setLockPath(String lockPath) {
        this.lockPath = lockPath;
    }

    /**
     * @param hosts Comma separated list of host:port e.g. hosta:2886,hostb:2886,hostc:2886.
     */
    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    /**
     * Sets whether ZooKeeper is enabled.
     * 
     * @param zooKeeperEnabled Whether ZooKeeper is enabled.
     */
    public void setZooKeeperEnabled(boolean zooKeeperEnabled) {
        this.zooKeeperEnabled = zooKeeperEnabled;
    }
    @Override
    public boolean isZooKeeperEnabled() {
    	return this.zooKeeperEnabled;
    }

    /**
     * @param sessionTimeout
     *            in ms.
     */
    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * @param connectTimeout
     *            in ms.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
