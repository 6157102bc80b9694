package com.mitebex.foundation.utility;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The purpose of this object is to control access to a
 * generic object of type T on a thread-by-thread basis.
 * In other words, this data structure ensures that if
 * a client gets a lock on an object, then no other
 * thread of control (client) can likewise lock that
 * object until the first client is done with it.
 * Clients can request locks on objects by an id.
 * Each object must have an id to which it is bound;
 * multiple clients who request locks on different instances
 * of the object will receive the same lock as long as the
 * id used is the same.
 * When the clients are done with the object, they release
 * their lock, and another client can grab the lock. In
 * order to prevent excess object creation, clients do not
 * directly create objects. They must also supply an object
 * service that will be given the object id and will return
 * an instance of the object. The
 * reason is to allow this implementation to garbage collect old
 * objects so that memory usage can be conserved in cases
 * where one identifier (id) is locked, unlocked, never
 * to be used again.
 */
public class ObjectSynchronizer<T> {
    /**
     * The name given to the background thread
     * if the client does not set one.
     */
    private static final String DEFAULT_THREAD_NAME = ObjectSynchronizer.class.getSimpleName();
    /**
     * Number of milliseconds to cache data. If, after the object
     * is locked then unlocked, it is not locked again by another client,
     * the object will expire from the cache and will be discarded.
     */
    private static final long DEFAULT_CACHE_TTL_MILLIS = 5 * 60 * 1000;
    /**
     * This gets set by the client to name the
     * background thread that the ScheduledExecutorService uses for evictions.
     */
    private String threadName = DEFAULT_THREAD_NAME;
    /**
     * Number of milliseconds to cache data. If, after the object
     * is locked then unlocked, it is not locked again by another client,
     * the object will expire from the cache and will be discarded.
     */
    private long cacheTTLMillis = DEFAULT_CACHE_TTL_MILLIS;
    /**
     * Callback set by the client with an object service that will construct
     *  an object for a given id.
     */
    private ObjectService<T> objectService;
    /**
     * The object map of ids to ObjectInfo.
     */
    private final ConcurrentMap<Long, ObjectInfo> objectMap = new ConcurrentHashMap<Long, ObjectInfo>();
    /**
     * We maintain a ScheduledExecutorService that we use to evict objects from the
     * cache after their time-to-live (TTL) has expired.
     */
    private final ScheduledExecutorService backgroundExecutor = Executors.newScheduledThreadPool(1,
        new ThreadFactory() {
            // Daemon threads keep the eviction thread from stopping the JVM from exiting. The hash
            // code in the name tells instances apart.
            public Thread newThread(Runnable arg) {
                Thread thread = new Thread(arg, getThreadName() + "-" + ObjectSynchronizer.this.hashCode());
                thread.setDaemon(true);
                return thread;
            }
        });
    /**
     * Runs at the default TTL until setCacheTTLMillis reschedules it. The field initializer uses
     * the field order above, so cacheTTLMillis is already set when this runs.
     */
    private ScheduledFuture<?> failsafeExpiryTask =
        backgroundExecutor.scheduleAtFixedRate(new FailsafeExpiryTask(), 0,
                getCacheTTLMillis(), TimeUnit.MILLISECONDS);

    /**
     * Package-private check with no lock; the answer can be stale by the time it is used.
     */
    boolean contains(long value) {
        return objectMap.containsKey(value);
    }

    /**
     * Sets the thread name used for eviction of cached objects.
     * @param threadName Thread name to be used for eviction of cached objects.
     *   Defaults to the class name.
     */
    public void setThreadName(String threadName) {
        // The name is normalized first; a result of null is rejected.
        threadName = StringUtility.normalize(threadName);
        if (threadName == null)
            throw new IllegalArgumentException("threadName null");
        this.threadName = threadName;
    }

    /**
     * Sets the time-to-live for the cache entries and reschedules the failsafe expiry task.
     * @param cacheTTLMillis Maximum number of milliseconds that an object may be in the
     *   cache after it has been unlocked and not locked again.
     */
    public void setCacheTTLMillis(long cacheTTLMillis) {
        if (cacheTTLMillis <= 0)
            throw new IllegalArgumentException("cacheTTLMillis <= 0");
        this.cacheTTLMillis = cacheTTLMillis;
        // Synchronizes on the current future object. The field is reassigned inside the block, so
        // two concurrent callers may lock different objects.
        synchronized (failsafeExpiryTask) {
            failsafeExpiryTask.cancel(true);
            failsafeExpiryTask =
                getBackgroundExecutor().scheduleAtFixedRate(new FailsafeExpiryTask(), 0,
                        cacheTTLMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The client object service must implement the
     * getObject method to retrieve an object based on an id.
     * @param objectService The callback that constructs an object
     */
    public void setObjectService(ObjectService<T> objectService) {
        this.objectService = objectService;
    }

    /**
     * Obtains a read lock on an object.
     * @param value The value to which the object is tied to be
     *              used for locking. If this value doesn't change,
     *              the method lockRead will lock the same object
     *              each time.
     * @return the object
     */
    public T lockRead(long value) throws InterruptedException {
        // The caller must call unlockRead with the same value afterwards; that call starts the
        // expiry timer.
        ObjectInfo info = lock(value, false);
        return info.obj;
    }

    /**
     * Obtains a write lock on an object.
     * @param value The value to which the object is tied to be
     *              used for locking. If this value doesn't change,
     *              the method lockWrite will lock the same object
     *              each time.
     * @return the object
     */
    public T lockWrite(long value) throws InterruptedException {
        ObjectInfo info = lock(value, true);
        return info.obj;
    }

    /**
     * Unlocks a read lock on an object.
     * @param value The value to which the object is tied to be
     *              used for locking. If this value doesn't change,
     *              the method unlockRead will unlock the same object
     *              each time.
     */
    public void unlockRead(long value) {
        unlock(value, false);
    }

    /**
     * Unlocks a write lock on an object.
     * @param value The value to which the object is tied to be
     *              used for locking. If this value doesn't change,
     *              the method unlockWrite will unlock the same object
     *              each time.
     */
    public void unlockWrite(long value) {
        unlock(value, true);
    }

    /**
     * Returns the number of objects in the cache maintained by this object.
     * @return The number of objects in the cache.
     */
    public int getCacheSize() {
        return getObjectMap().size();
    }

    /**
     * Retries when it wins the lock on an entry that was evicted in the meantime. That entry is
     * already out of the map, so the next getObjectInfo creates a fresh one.
     */
    private ObjectInfo lock(Long id, boolean write) throws InterruptedException {
        ObjectInfo info = null;
        while (info == null) {
            info = getObjectInfo(id);
            Lock l = write ? info.lock.writeLock() : info.lock.readLock();
            l.lockInterruptibly();
            if (info.expired) {
                l.unlock();
                info = null;
            }
        }
        // A held lock must not expire, so the pending eviction is cancelled.
        if (info.expiryTask != null)
            info.expiryTask.cancel(true);
        return info;
    }

    /**
     * Throws IllegalMonitorStateException when the calling thread does not hold that lock.
     */
    private void unlock(Long id, boolean write) throws IllegalMonitorStateException {
        assert id != null;
        // If the entry was already removed, this creates a new entry, and the unlock on its fresh
        // lock fails.
        ObjectInfo info = getObjectInfo(id);
        if (write)
            info.lock.writeLock().unlock();
        else
            info.lock.readLock().unlock();
        // Each unlock sets the stamp and replaces the timer, so the TTL counts from the latest
        // unlock.
        info.lastUnlockTimestamp = System.currentTimeMillis();
        if (info.expiryTask != null)
            info.expiryTask.cancel(true);
        info.expiryTask = getBackgroundExecutor().schedule(
            new ExpiryTask(info), getCacheTTLMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * putIfAbsent ensures that racing threads share a single entry, and so a single lock. The
     * loser's ObjectInfo is discarded, but its getObject call has still been made.
     */
    private ObjectInfo getObjectInfo(Long id) {
        assert id != null;
        ObjectInfo info = getObjectMap().get(id);
        if (info == null) {
            info = new ObjectInfo(id);
            ObjectInfo existingInfo = getObjectMap().putIfAbsent(id, info);
            if (existingInfo != null)
                info = existingInfo;
        }
        return info;
    }

    private String getThreadName() {
        assert threadName != null;
        assert threadName.trim().length() == threadName.length();
        assert threadName.length() > 0;
        return threadName;
    }

    private ObjectService<T> getObjectService() {
        return objectService;
    }

    private long getCacheTTLMillis() {
        assert cacheTTLMillis > 0;
        return cacheTTLMillis;
    }

    private ConcurrentMap<Long, ObjectInfo> getObjectMap() {
        assert objectMap != null;
        return objectMap;
    }

    private ScheduledExecutorService getBackgroundExecutor() {
        assert backgroundExecutor != null;
        return backgroundExecutor;
    }

    /**
     * Interface that constructs an instance of the object T.
     * @param <T> The object that this method retrieves.
     */
    public interface ObjectService<T> {
        /**
         * Instantiates an object.
         * While the ObjectSynchronizer guarantees that only one
         * client at a time will have access to a given object,
         * the number of distict objects is only limited by the
         * memory of the program. Therefore, care must be taken
         * that each client who asks for an object with the 
         * same id is indeed given access to the same object.
         * The reason is that ObjectSynchronizer will garbage-collect
         * objects a certain time after they have last been unlocked
         * anyway.
         * @param value The id of the object
         * @return an instance of the object
         */
        T getObject(long value) throws IllegalArgumentException;
    }

    /**
     * The purpose of this encapsulating class is to
     * allow identification of which ExpiryTask
     * corresponds to which lock.
     */
    private class ObjectInfo {
        /**
         * The value that identifies the object.
         */
        final Long id;
        /**
         * The object itself, as returned by
         * the ObjectService for this id.
         */
        final T obj;
        /**
         * The lock which coordinates the clients by ID.
         */
        final ReadWriteLock lock = new ReentrantReadWriteLock();
        /**
         * The ScheduledFuture that ensures the expiration
         * of this object, unless the reference is canceled.
         */
        ScheduledFuture<?> expiryTask;
        /**
         * True if this entry has been evicted and should be discarded.
         */
        boolean expired = false;
        /**
         * The timestamp of the last unlock.
         */
        long lastUnlockTimestamp;

        /**
         * Sole constructor.
         * @param id ID of the object to be held in the cache.
         */
        ObjectInfo(Long id) {
            assert id != null;
            this.id = id;
            // Without a service, the stored object is null.
            obj = getObjectService() != null ? getObjectService().getObject(id) : null;
            lastUnlockTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * The ExpiryTask becomes executed a time to live after it
     * is created. The Future is canceled if a client takes out
     * a new lock (either read or write) on the corresponding
     * object; otherwise, the expiry task executes and removes
     * the object from the object map, whereat the
     * garbage collector will destroy the object.
     */
    private class ExpiryTask implements Runnable {
        /**
         * The ObjectInfo that is associated with this task.
         */
        final ObjectInfo info;

        /**
         * Creates an expiry task for the given ObjectInfo.
         * @param info the ObjectInfo that is being secured
         */
        ExpiryTask(ObjectInfo info) {
            assert info != null;
            this.info = info;
        }

        /**
         * Removes the ObjectInfo from the map, thereby releasing
         * any references to the corresponding object.
         */
        public void run() {
            // tryLock skips the eviction while any client holds the entry. After an unlock, a new
            // timer is scheduled anyway.
            if (info.lock.writeLock().tryLock()) {
                try {
                    // Marking the entry expired under the write lock sends any thread that was
                    // waiting on this lock back to retry in lock().
                    if (!info.expired) {
                        getObjectMap().remove(info.id);
                        info.expired = true;
                    }
                }
                finally {
                    info.lock.writeLock().unlock();
                }
            }
        }
    }

    /**
     * In case the normal ExpiryTask fails for some reason, this
     * task will execute once every ttl. It basically does the same thing.
     * @see ExpiryTask
     */
    private class FailsafeExpiryTask implements Runnable {
        /**
         * Scans the map sequentially, looking for things that have
         * expired, and removes them.
         */
        public void run() {
            // Iterating a ConcurrentHashMap tolerates removal during the loop. An entry is evicted
            // only when it is unlocked and older than the TTL since its last unlock.
            for (ObjectInfo info : getObjectMap().values()) {
                if (info.lock.writeLock().tryLock()) {
                    try {
                        // Example: with a TTL of 300000 ms, an entry last unlocked 300001 ms ago
                        // is evicted, and one unlocked exactly 300000 ms ago stays.
                        if ((System.currentTimeMillis() - info.lastUnlockTimestamp) > getCacheTTLMillis()) {
                            if (!info.expired) {
                                getObjectMap().remove(info.id);
                                info.expired = true;
                            }
                        }
                    }
                    finally {
                        info.lock.writeLock().unlock();
                    }
                }
            }
        }
    }
}
