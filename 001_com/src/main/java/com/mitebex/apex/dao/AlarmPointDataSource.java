/*
 * Exposes a c3p0 ComboPooledDataSource as a javax.sql.DataSource, passing connection, log-writer
 * and login-timeout calls through to the pool. It also holds the autocommit and isolation settings
 * that AlarmPointConnectionCustomizer applies to each connection it acquires.
 * setComboPooledDataSource must run before connections are handed out, because it registers this
 * instance under the pool's identity token and installs that customizer. initialize then copies
 * user, password, URL and driver from the connection info into the pool. When tracking is on, each
 * checked-out connection is mapped to its checkout stack and time, and check-in logs pools that
 * are nearly full and connections held over a minute.
 */
package com.mitebex.apex.dao;

import com.google.common.base.MoreObjects;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.ModelLogMessages;
import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class AlarmPointDataSource extends AlarmPointObject implements DataSource {
    /**
     * Static map shared by all instances, filled by setComboPooledDataSource and read by the
     * customizer. A second pool with the same token replaces the earlier entry.
     */
    static final Map<String, AlarmPointDataSource> REGISTRY = new HashMap<>();

    private DatabaseConnection connectionInfo;
    private ComboPooledDataSource comboPooledDataSource;
    private Integer isolation;
    /**
     * Defaults to true, and the customizer only changes a connection whose autocommit differs from
     * this value.
     */
    private boolean autocommit = true;


    /**
     * Synchronized because check-out and check-in callbacks arrive on whichever threads use the
     * pool.
     */
    private final Map<Connection, Record> connectionUsage = Collections.synchronizedMap(new HashMap<>());
    private boolean trackConnectionUsage;

    /**
     * Snapshot taken at check-out. The timestamp is set when the record is built, and check-in
     * uses it to measure how long the connection was held.
     */
    public static class Record {
        private final StackTraceElement[] stack;
        private final long checkoutTimestamp;

        private Record(StackTraceElement[] stack) {
            this.checkoutTimestamp = System.currentTimeMillis();
            this.stack = stack;
        }

        public StackTraceElement[] getStack() {
            return stack;
        }

        public long getCheckoutTimestamp() {
            return checkoutTimestamp;
        }
    }

    /**
     * Needs both the connection info and the pooled data source set beforehand. setDriverClass is
     * the call that can throw PropertyVetoException.
     */
    public void initialize() throws PropertyVetoException {
        this.getComboPooledDataSource().setUser(this.getConnectionInfo().getUser());
        this.getComboPooledDataSource().setPassword(this.getConnectionInfo().getPassword());
        this.getComboPooledDataSource().setJdbcUrl(this.getConnectionInfo().getJdbcUrl());
        this.getComboPooledDataSource().setDriverClass(this.getConnectionInfo().getDriverClass());
    }

    public void close() throws SQLException {
        getComboPooledDataSource().close();
    }

    @Override
    public Connection getConnection() throws SQLException {
        return getComboPooledDataSource().getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return getComboPooledDataSource().getConnection(username, password);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return getComboPooledDataSource().getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        getComboPooledDataSource().setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        getComboPooledDataSource().setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return getComboPooledDataSource().getLoginTimeout();
    }

    public ComboPooledDataSource getComboPooledDataSource() {
        return this.comboPooledDataSource;
    }

    public void setComboPooledDataSource(ComboPooledDataSource comboPooledDataSource) {
        this.comboPooledDataSource = comboPooledDataSource;
        // The identity token is the key the customizer later uses to find this instance.
        REGISTRY.put(comboPooledDataSource.getIdentityToken(), this);
        this.comboPooledDataSource.setConnectionCustomizerClassName(AlarmPointConnectionCustomizer.class.getName());
    }

    /**
     * These getters read the pool, not connectionInfo, so they only reflect the connection info
     * after initialize has run.
     */
    public String getUsername() {
        return this.getComboPooledDataSource().getUser();
    }


    public String getPassword() {
        return this.getComboPooledDataSource().getPassword();
    }

    public String getUrl() {
        return this.getComboPooledDataSource().getJdbcUrl();
    }

    public String getDriverClassName() {
        return this.getComboPooledDataSource().getDriverClass();
    }

    public Map<Connection, Record> getConnectionUsage() {
        return connectionUsage;
    }

    public boolean isTrackConnectionUsage() {
        return trackConnectionUsage;
    }

    public void setTrackConnectionUsage(boolean trackConnectionUsage) {
        this.trackConnectionUsage = trackConnectionUsage;
    }

    public DatabaseConnection getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(DatabaseConnection connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Neither wrapper method delegates to the pool, so callers cannot reach the underlying
        // c3p0 objects through them.
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    /**
     * Runs the PostgreSQL session-id query and returns the first column. Any failure returns -1,
     * including an empty result, where getInt throws after next returns false.
     */
    private int getSession(Connection conn) {
        try {
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery(AlarmPointSupportedDBMS.POSTGRES.getSessionIdQuery())) {
                rs.next();
                int sessionId = rs.getInt(1);
                return sessionId;
            }
        } catch (Exception ex) {
            return -1;
        }
    }

    public boolean isAutocommit() {
        return autocommit;
    }

    public void setAutocommit(boolean autocommit) {
        this.autocommit = autocommit;
    }

    public Integer getIsolation() {
        return isolation;
    }

    public void setIsolation(Integer isolation) {
        this.isolation = isolation;
    }

    /**
     * Not supported.
     *
     * @throws SQLFeatureNotSupportedException always
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("We use log4j, not java's logger");
    }

    /**
     * Track that a connection is checked out from the pool after it has been obtained
     *
     * @param connection
     *            the checked out connection
     */
    public void trackCheckOut(Connection connection)
    {
        // The check comes first because getSession costs a database round trip, which is only
        // worth paying when the debug message will be written.
        if (isDebugLoggingEnabled())
            logDebug(ModelLogMessages.OPENED_CONNECTION, Thread.currentThread().getName(), getSession(connection));

        // A second check-out of the same connection object replaces its earlier record.
        getConnectionUsage().put(connection, new Record(Thread.currentThread().getStackTrace()));
    }

    /**
     * Track that a connection is returned to the pool
     *
     * @param connection
     *            the checked in connection
     */
    public void trackCheckIn(Connection connection)
    {
        Record record = getConnectionUsage().get(connection);
        if (record == null)
        {
            // Happens, for example, when tracking was switched on while this connection was
            // already out.
            logInfo(ModelLogMessages.CLOSED_CONNECTION_NOT_CHECKEDOUT, Thread.currentThread().getName());
            return;
        }
        if (isDebugLoggingEnabled())
            logDebug(ModelLogMessages.CLOSED_CONNECTION, Thread.currentThread().getName(), getSession(connection));

        long time = System.currentTimeMillis() - record.checkoutTimestamp;
        // The count leaves out the connection being returned. With maxPoolSize 50, the integer
        // threshold is 50*9/10 = 45, so the message appears when 46 or more other connections are
        // still checked out.
        int size = getConnectionUsage().size() - 1;

        if (size > comboPooledDataSource.getMaxPoolSize() * 9 / 10)
        {
            logInfo(ModelLogMessages.CLOSED_CONNECTION_LARGE_POOL, Thread.currentThread().getName(), size);
        }
        if (time > 60000L) // > 1 min
        {
            logInfo(ModelLogMessages.CLOSED_LONG_CONNECTION, Thread.currentThread().getName(), time);
        }

        // Removal comes after the size calculation so that the minus one above accounts for this
        // entry.
        getConnectionUsage().remove(connection);
    }

    @Override
    public String toString() {
        // Includes the pool's own toString, so the output carries its configuration.
        return MoreObjects.toStringHelper(AlarmPointDataSource.class)
                .add("Datasource name", this.comboPooledDataSource.getDataSourceName())
                .add("c3po pool info", this.comboPooledDataSource).toString();
    }
}
