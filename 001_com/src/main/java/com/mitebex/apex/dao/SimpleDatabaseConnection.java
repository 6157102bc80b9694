package com.mitebex.apex.dao;

import java.util.Date;

/**
 * Database connection with one fixed configuration, as resolved from a configuration file or from
 * Consul: it has no secondary configuration, so it never fails over.
 */
public class SimpleDatabaseConnection implements DatabaseConnection {

    private String driverClass;

    private String jdbcUrl;

    private String user;

    private String password;

    @Override
    public boolean shouldFailover(Date lastConnectionTime) {
        return false;
    }

    @Override
    public boolean isFailoverConfigured() {
        return false;
    }

    @Override
    public void failover() {
        // nothing to fail over to
    }

    @Override
    public boolean maxAttemptsReached() {
        return false;
    }

    @Override
    public void resetFailoverAttempts() {
        // no attempts are counted
    }

    @Override
    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    @Override
    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /** The primary configuration, the only one there is. */
    @Override
    public int getConfigIndex() {
        return 0;
    }

    @Override
    public int getDbPatchVersion() {
        return 0;
    }

    @Override
    public String getDefaultSchema() {
        return "";
    }
}
