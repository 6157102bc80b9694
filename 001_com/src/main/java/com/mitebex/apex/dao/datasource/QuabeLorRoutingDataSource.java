/*
 * Routes each JDBC connection request to a pooled Hikari data source picked by the current
 * tenant's instance name, building pools on first use and keeping them in a bounded Guava cache.
 * getConnection resolves tenant info, then composeDataSource looks the pool up or has the
 * configured factory create it. Once init has been called, a timer task runs every 60 seconds. It
 * compares each cached pool's URL, user and password with a fresh lookup, puts a new pool in place
 * when they differ, and parks the old pool in the changed list until its active connections drain.
 * close shuts every cached pool, and stop cancels the timer.
 */
package com.mitebex.apex.dao.datasource;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.mitebex.apex.dao.DatabaseConnection;
import com.mitebex.apex.dao.SimpleDatabaseConnection;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.foundation.log.FormattedLogging;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.pool.HikariPool;

import java.beans.PropertyVetoException;
import java.net.URI;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.DirectFieldAccessor;
import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * A routing data source - resolves and returns datasource for the given tenant based on the configured resolvers
 */
public class QuabeLorRoutingDataSource extends AbstractDataSource {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(QuabeLorRoutingDataSource.class);

    /**
     * Upper bound on the number of cached pools, one pool per cache key.
     */
    private static final int CACHE_MAX_SIZE = 10000;

    /**
     * The cache key used when the environment is not multi-tenant.
     */
    private static final String BACKUP_DATASOURCE_KEY = "Properties loaded from common.properties";

    /**
     * Keyed by instance name in multi-tenant mode, or by the single fixed key otherwise.
     */
    private final Cache<String, HikariDataSource> dataSourceCache = CacheBuilder.newBuilder().maximumSize(CACHE_MAX_SIZE).build();

    /**
     * Replaced pools with their cache keys, waiting to be closed once idle. checkChanged adds to
     * it and checkAlreadyClosed drains it, and both run on the timer thread in that order.
     */
    private final Collection<Pair<String, HikariDataSource>> changed = new ArrayList<>();
    private final Timer timer = new Timer();
    /**
     * Used as both the initial delay and the period of the refresh timer, in milliseconds (60
     * seconds).
     */
    private final long cacheTtl = 60_000L;

    private final QuabeLorRoutingDataSourceProperties properties;

    public QuabeLorRoutingDataSource(@NotNull QuabeLorRoutingDataSourceProperties properties) {
        this.properties = properties;
    }

    QuabeLorRoutingDataSourceProperties getProperties() {
        return properties;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return resolveHikariDataSource().getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return resolveHikariDataSource().getConnection(username, password);
    }

    public void close() {
        // Pools are closed before the entries are dropped, because invalidating cache entries does
        // not close them.
        dataSourceCache.asMap().forEach((k, v)-> closeConnection(k, v));
        dataSourceCache.invalidateAll();
    }

    public void init() {
        // The first refresh runs 60 seconds after init and then every 60 seconds. Once stop has
        // cancelled the timer, calling init again throws IllegalStateException.
        timer.scheduleAtFixedRate(new DbCredentialsRefreshTask(), cacheTtl, cacheTtl);

    }

    public void stop() {
        timer.cancel();
    }

    public String getUsername() {
        // Resolving the pool can fail for any tenant or connection error; that failure is logged
        // and turned into an empty string instead of being thrown.
        try {
            return resolveHikariDataSource().getUsername();
        } catch (Exception e) {
            LOGGER.warn("Failed to get db username", e);
            return "";
        }
    }

    private HikariDataSource resolveHikariDataSource() throws SQLException {
        TenantInstanceResolver tenantInstanceResolver = this.properties.getTenantInstanceResolver();
        // Failures are wrapped in SQLException. An invalid-state error from the resolver gets a
        // message naming the resolver class, while runtime errors and cache-loading failures get a
        // generic message.
        try {
            TenantInfo tenantInfo = tenantInstanceResolver.getTenantInfo();
            return retrieveDataSource(tenantInfo);
        } catch (AlarmPointInvalidStateException e) {
            throw new SQLException("Unable to get the tenant info using the tenant resolver " + tenantInstanceResolver.getClass().getName(), e);
        } catch (RuntimeException | ExecutionException e) {
            throw new SQLException("Unable to get the database connection for tenant info", e);
        }
    }

    private HikariDataSource retrieveDataSource(TenantInfo tenantInfo) throws ExecutionException, AlarmPointNotFoundException {
        HikariDataSource hikariDataSource = composeDataSource(tenantInfo.getInstanceName());
        if (hikariDataSource == null) {
            throw new AlarmPointNotFoundException("Unable to resolve the data source for tenant info: " + tenantInfo);
        } else {
            return hikariDataSource;
        }
    }

    private HikariDataSource composeDataSource(String instance) throws ExecutionException {
        boolean isMultiTenant = properties.getEnvironmentDetailsService().isMultiTenant();
        // In single-tenant mode every instance maps to the same key, so whichever instance is
        // resolved first supplies the connection settings for the one shared pool.
        String key = isMultiTenant ? instance : BACKUP_DATASOURCE_KEY;
        // Guava runs the loader only on a cache miss, and concurrent callers for the same key wait
        // for that single load. Checked exceptions thrown by the loader arrive wrapped in
        // ExecutionException.
        return dataSourceCache.get(key, () -> createDataSource(properties.getConnectionResolver().getDatabaseConnection(instance), instance, properties.getPoolConfigName(), properties.getPoolConfigName()));
    }

    private HikariDataSource createDataSource(@NotNull DatabaseConnection connection, String instance, String poolConfig, String poolName) throws PropertyVetoException, AlarmPointNotFoundException {
        // The factory builds and configures the pool; this method only logs the result.
        HikariDataSource hikariDataSource = properties.getHikariDataSourceFactory()
              .createHikariDataSource(connection, poolConfig, poolName, instance);
        LOGGER.info("HikariDataSource created for instance {0} with data source {1}", instance, hikariDataSource);
        return hikariDataSource;
    }

    private void closeConnection(String key, HikariDataSource hikariPointDataSource) {
        LOGGER.info("Closing connection for instance {0} with datasource {1}", key, hikariPointDataSource);
        if (hikariPointDataSource != null) {
            hikariPointDataSource.close();
        }
    }

    /**
     * Settings count as changed if the host or port differs, the passwords differ (compared
     * null-safely) or the users differ. Other URL parts, such as the database name, are not
     * compared.
     */
    @VisibleForTesting
    boolean connectionInfoChanged(DatabaseConnection current, DatabaseConnection preInfo) {
        logger.debug("Checking datasource changes pool=" + this.properties.getPoolConfigName()
              + "; current=" + current.getJdbcUrl() + ":" + current.getUser() + ":" + maskPassword(current.getPassword())
              + "; preInfo=" + preInfo.getJdbcUrl() + ":" + preInfo.getUser() + ":" + maskPassword(preInfo.getPassword()));

        return
              !hostEquals(current.getJdbcUrl(), preInfo.getJdbcUrl())
                    || !Objects.equals(current.getPassword(), preInfo.getPassword())
                    || !current.getUser().equals(preInfo.getUser());
    }

    private boolean hostEquals(String jdbcUrl1, String jdbcUrl2) {
        try {
            URI uri1 = URI.create(jdbcUrl1.replace("postgresql:", ""));
            URI uri2 = URI.create(jdbcUrl2.replace("postgresql:", ""));

            if (!uri1.getHost().equals(uri2.getHost())) {
                return false;
            }

            // A URL without a port reports -1 and is treated as port 5432, so h and h:5432 compare
            // equal.
            int port1 = uri1.getPort() == -1 ? 5432 : uri1.getPort();
            int port2 = uri2.getPort() == -1 ? 5432 : uri2.getPort();
            return port1 == port2;
        } catch (IllegalArgumentException | NullPointerException e) {
            // something is off with urls, just do regular comparison anyway
            return jdbcUrl1 == null ? jdbcUrl2==null : jdbcUrl1.equals(jdbcUrl2);
        }
    }

    /**
     * Snapshot of the settings the pool was built with, used as the baseline in checkChanged.
     */
    private DatabaseConnection computeDBConnectionInfo(HikariDataSource ds) {
        SimpleDatabaseConnection info = new SimpleDatabaseConnection();
        info.setJdbcUrl(ds.getJdbcUrl());
        info.setUser(ds.getUsername());
        info.setPassword(ds.getPassword());
        return info;
    }

    class DbCredentialsRefreshTask extends TimerTask {

        @Override
        public void run() {
            // Pools drained since earlier runs are closed before this run may queue further pools.
            checkAlreadyClosed();
            checkChanged();
        }
    }

    @VisibleForTesting
    void checkAlreadyClosed() {
        Iterator<Pair<String, HikariDataSource>> it = changed.iterator();
        while (it.hasNext()) {
            Pair<String, HikariDataSource> pair = it.next();
            // Reads Hikari's private pool field through Spring's DirectFieldAccessor. A null pool
            // means the data source was never started, and zero active connections means nothing
            // is borrowed, so closing it cuts off no work in progress.
            HikariPool pool = (HikariPool)new DirectFieldAccessor(pair.getRight()).getPropertyValue("pool");
            if(pool==null || pool.getActiveConnections()==0){
                closeConnection(pair.getLeft(), pair.getRight());
                it.remove();
            }
        }
    }

    @VisibleForTesting
    void checkChanged() {
        // Iterates over the cache's live concurrent view, so the put and invalidate calls below do
        // not throw ConcurrentModificationException.
        Map<String, HikariDataSource> dsCache = dataSourceCache.asMap();
        for (Map.Entry<String, HikariDataSource> entry: dsCache.entrySet()) {
            if (entry.getValue()==null) {
                continue;
            }
            try{
                DatabaseConnection existing = computeDBConnectionInfo(entry.getValue());
                DatabaseConnection current = this.properties.getConnectionResolver().getDatabaseConnection(entry.getKey());

                if (connectionInfoChanged(current, existing)) {
                    logger.info("Re-initializing datasource for customer=" + entry.getKey()
                          + "; current=" + current.getJdbcUrl() + ":" + current.getUser() + ":" + maskPassword(current.getPassword())
                          + "; preInfo=" + existing.getJdbcUrl() + ":" + existing.getUser() + ":" + maskPassword(existing.getPassword()));


                    // New requests now get a pool with the fresh settings. The old pool stays
                    // open, and is queued below, so connections already borrowed from it can
                    // finish.
                    dataSourceCache.put(entry.getKey(),
                          createDataSource(current, entry.getKey(), this.properties.getPoolConfigName(), entry.getValue().getPoolName()));

                    changed.add(ImmutablePair.of(entry.getKey(), entry.getValue()));
                }
            } catch (Exception e){
                // On any failure the pool is closed at once and its entry removed, so the next
                // request for that key rebuilds it through composeDataSource.
                entry.getValue().close();
                dataSourceCache.invalidate(entry.getKey());
                logger.warn("Failed to refresh connection string for customer=" + entry.getKey()+". Removing customer from dataSourceMap", e);
            }
        }
    }

    /**
     * Only the length survives in logs: "abc" becomes "xxx", and null stays null.
     */
    private String maskPassword(String toMask){
        return toMask ==null?null: StringUtils.repeat('x', toMask.length());
    }
}
