package com.mitebex.apex.web;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.OperationsException;

/**
 * Process-wide login counters exposed over JMX: one overall total plus per-company counts kept in
 * a bounded cache.
 */
public class LoginMXHolder implements LoginMXBean {
    /**
     * Maximum number of companies tracked; past this the least recently used company is dropped
     * along with its count.
     */
    private static final int CACHE_BOUND = 1000;
    public static final LoginMXHolder instance;

    static {
        instance = new LoginMXHolder();
    }

    /**
     * The overall total is atomic and is not guarded by the monitor that guards the per-company
     * cache, so the two counts can briefly disagree.
     */
    private AtomicInteger currentLoggedIns;

    private LRUCache<String, Integer> cache;

    private LoginMXHolder() {
        this.currentLoggedIns = new AtomicInteger(0);
        this.cache = new LRUCache<String, Integer>();
    }

    /**
     * Register the LoginMXHolder instance with the JMX Agent.
     */
    public static void register() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName name = new ObjectName(LoginMXBean.MBEAN_NAME);
            // A bean left registered under this name (for example by an earlier load in the same
            // JVM) would make registerMBean fail, so it is replaced first.
            if (mbs.isRegistered(name)) {
                mbs.unregisterMBean(name);
            }
            mbs.registerMBean(LoginMXHolder.instance, name);
        } catch (OperationsException e) {
            throw new RuntimeException(e);
        } catch (MBeanRegistrationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void deregister() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName name = new ObjectName(LoginMXBean.MBEAN_NAME);
            // Failures are swallowed, so deregistering when nothing is registered is harmless.
            mbs.unregisterMBean(name);
        } catch (OperationsException e) {
        } catch (MBeanRegistrationException e) {
        }
    }

    @Override
    public int getCurrentLoggedIns() {
        return this.currentLoggedIns.get();
    }

    public int incrementLoggedIn() {
        return this.currentLoggedIns.incrementAndGet();
    }

    /**
     * There is no floor here, so unmatched decrements can drive the total below zero.
     */
    public int decrementLoggedIn() {
        return this.currentLoggedIns.decrementAndGet();
    }

    /**
     * Get a map of company name to number of users currently logged in
     *
     * @return a map of company name to number of users currently logged in
     */
    public synchronized Map<String, Integer> getCurrentLoggedInForCompanies() {
        // return a copy of the map
        return new HashMap<String, Integer>(this.cache);
    }

    /**
     * Increase the count of users currently logged in for the input company
     *
     * @param name the company name
     */
    public synchronized void incrementLoggedIn(String name) {
        // A company that was evicted or never seen restarts at 1, so after eviction its count can
        // undercount.
        if (this.cache.containsKey(name)) {
            int count = this.cache.get(name).intValue();
            this.cache.put(name, ++count);
        } else {
            this.cache.put(name, 1);
        }
    }

    /**
     * Decrease the count of users currently logged in for the input company
     *
     * @param name the company name
     */
    public synchronized void decrementLoggedIn(String name) {
        // An unknown or evicted company is ignored, and a count already at 0 stays there, so
        // per-company counts never go negative.
        if (this.cache.containsKey(name)) {
            int count = this.cache.get(name).intValue();
            if (count > 0) {
                this.cache.put(name, --count);
            }
        }
    }

    /**
     * LinkedHashMap in access order, where get and put both refresh recency; not thread-safe on
     * its own, so callers hold the holder's monitor.
     */
    private static class LRUCache<K, V> extends LinkedHashMap<K, V> {

        private static final long serialVersionUID = 1L;
        private static final int DEFAULT_INITIAL_CAPACITY = 100;
        private static final float DEFAULT_LOAD_FACTOR = 0.75f;

        public LRUCache() {
            // access order, so the least recently used entry is evicted first
            super(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, true);
        }

        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest) {
            // Evicts after an insert pushes the size to 1001, which keeps at most 1000 entries.
            return size() > CACHE_BOUND;
        }
    }
}
