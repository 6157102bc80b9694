/*
 * Wraps an injected c3p0 ComboPooledDataSource as a javax.sql DataSource for the b2c database.
 * initialize copies the user, password, JDBC URL and driver class from the injected
 * B2CDatabaseConnection into the pool, so both setters must run before it. Every connection handed
 * out then gets this object's autocommit and isolation settings applied. Timeout, log-writer and
 * close calls go straight to the pool.
 */
package com.mitebex.apex.dao;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Pooled data source for direct access to the b2c database.
 */
public class B2CDataSource implements DataSource {
    /**
     * Source of the four connection settings that initialize pushes into the pool; it is read only
     * there.
     */
    private B2CDatabaseConnection connectionInfo;
    /**
     * The pool that connection, timeout, log-writer and close calls delegate to; it is injected
     * rather than built here, so a call made before it is set throws NullPointerException.
     */
    private ComboPooledDataSource comboPooledDataSource;
    /**
     * JDBC transaction isolation constant applied to each connection handed out; null leaves the
     * connection's own isolation untouched.
     */
    private Integer isolation;
    /**
     * Starts as true, so connections are put in autocommit mode unless setAutocommit(false) is
     * called.
     */
    private boolean autocommit = true;

    /**
     * Must run after setConnectionInfo and setComboPooledDataSource and before the first
     * getConnection; the driver-class setter is the call declared to throw PropertyVetoException.
     */
    public void initialize() throws PropertyVetoException {
        // set the configured connection details to the ComboPooledDataSource
        getComboPooledDataSource().setUser(getConnectionInfo().getUser());
        getComboPooledDataSource().setPassword(getConnectionInfo().getPassword());
        getComboPooledDataSource().setJdbcUrl(getConnectionInfo().getJdbcUrl());
        getComboPooledDataSource().setDriverClass(getConnectionInfo().getDriverClass());
    }

    public void close() throws SQLException {
        getComboPooledDataSource().close();
    }

    public PrintWriter getLogWriter() throws SQLException {
        return getComboPooledDataSource().getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        getComboPooledDataSource().setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        getComboPooledDataSource().setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return getComboPooledDataSource().getLoginTimeout();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    /**
     * Each pooled connection passes through configure, so the configured autocommit and isolation
     * hold even if the connection's last user changed them.
     */
    public Connection getConnection() throws SQLException {
        Connection connection = getComboPooledDataSource().getConnection();
        configure(connection);
        return connection;
    }

    /**
     * The same configure step applies when credentials are given per call instead of the user and
     * password set in initialize.
     */
    public Connection getConnection(String username, String password) throws SQLException {
        Connection connection = getComboPooledDataSource().getConnection(username, password);
        configure(connection);
        return connection;
    }

    private boolean isAutocommit() {
        return autocommit;
    }

    public void setAutocommit(boolean autocommit) {
        this.autocommit = autocommit;
    }

    private Integer getIsolation() {
        return isolation;
    }

    public void setIsolation(Integer isolation) {
        this.isolation = isolation;
    }

    /**
     * setAutoCommit is called only when the mode differs: with autocommit false and a connection
     * arriving in true, it is switched to false, while a connection already false is left alone.
     */
    private void configure(Connection conn) throws SQLException {
        if (conn.getAutoCommit() != isAutocommit()) {
            conn.setAutoCommit(isAutocommit());
        }
        if (getIsolation() != null) {
            conn.setTransactionIsolation(getIsolation());
        }
    }

    public B2CDatabaseConnection getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(B2CDatabaseConnection connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public ComboPooledDataSource getComboPooledDataSource() {
        return comboPooledDataSource;
    }

    public void setComboPooledDataSource(ComboPooledDataSource comboPooledDataSource) {
        this.comboPooledDataSource = comboPooledDataSource;
    }

    /**
     * Not supported; logging goes through log4j instead.
     *
     * @throws java.sql.SQLFeatureNotSupportedException always
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("We use log4j, not java's logger");
    }
}
