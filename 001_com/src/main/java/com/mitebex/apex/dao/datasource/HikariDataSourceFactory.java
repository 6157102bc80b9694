package com.mitebex.apex.dao.datasource;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.mitebex.apex.dao.DatabaseConnection;
import com.zaxxer.hikari.HikariDataSource;

import java.beans.PropertyVetoException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.constraints.NotNull;

public class HikariDataSourceFactory {

    /**
     * Creates a HikariDataSource based on the hikariConfigName, poolName and <code>databaseConnection</code> pram
     * <p>
     * We use the supplied <code>currentPoolName</code>, <code>hikariConfigName</code> and <code> instanceName </code>
     * to create an new dataSource name which is used when registering a Hikari MBean with the mBean server.
     * <p>
     * For instance, if the <code>hikariConfigName</code> "default" and the <code>instanceName</code> is "acme",
     * and the <code>currentPoolName</code> is "acme_default--2", create a dataSource name of "acme_default--3".
     * If the <code>hikariConfigName</code> "default" and the <code>instanceName</code> is "acme",
     * and the <code>currentPoolName</code> is "acme_significantData", create a dataSource name of "acme_default".
     *
     * @param databaseConnection  database connection info.  Must not be null
     * @param hikariConfigName    the name of hikari configuration, will used to name the data source
     * @param currentPoolName     the current pool id
     * @param instanceName        the current instance name
     * @return HikariDataSource
     * @throws PropertyVetoException if one or more of the setters - invoked via the JavaBeans API for each parameter
     *                               specified in the Properties object being passed into the constructor - throws an exception
     */
    public HikariDataSource createHikariDataSource(DatabaseConnection databaseConnection, String hikariConfigName,
                                                   String currentPoolName, String instanceName) throws PropertyVetoException {
        // A null connection would otherwise fail only later, at the first getter call.
        Preconditions.checkNotNull(databaseConnection, "databaseConnection must not be null");

        String dataSourceName = createDataSourceName(instanceName, hikariConfigName, currentPoolName);
        // A new config object is loaded from the properties file on every call, so changes to
        // system properties affect each data source that is created.
        HikariNamedConfig hikariConfig = HikariNamedConfig.loadByName(hikariConfigName);
        // The MBean is registered under the pool name, so the name has to be unique; that is why
        // createDataSourceName bumps the version suffix.
        hikariConfig.setRegisterMbeans(true);
        hikariConfig.setUsername(databaseConnection.getUser());
        hikariConfig.setPassword(databaseConnection.getPassword());
        hikariConfig.setJdbcUrl(composeJdbcUrlWithHostnameIfPresent(databaseConnection.getJdbcUrl()));
        hikariConfig.setDriverClassName(databaseConnection.getDriverClass());
        hikariConfig.setPoolName(dataSourceName);
        return getHikariDataSource(hikariConfig);
    }

    @VisibleForTesting
    HikariDataSource getHikariDataSource(HikariNamedConfig hikariConfig) {
        return new HikariDataSource(hikariConfig);
    }

    /**
     * Create the data source name.  See {@link HikariDataSourceFactory#createHikariDataSource(DatabaseConnection, String, String, String)}
     * for details on how the data source name is composed.
     *
     * @param instanceName name of the current instance name
     * @param hikariConfigName       The hikari configuration that currently active
     * @param currentPoolName      the current pool id
     * @return a data source name
     */
    protected String createDataSourceName(String instanceName, String hikariConfigName, String currentPoolName) {
        // The names are put into the regex without quoting, so regex metacharacters in the
        // instance or config name change the match. find() is not anchored at the start, so
        // "xacme_default" also matches for instance "acme".
        Pattern prefix = Pattern.compile(instanceName + "_" + hikariConfigName + "(--(\\d+))?$");
        Matcher matcher = prefix.matcher(currentPoolName);
        // if currentPoolName doesn't match "acme_default" or "acme_default--x" where x is a number then
        if (!matcher.find()) {
            return String.format("%s_%s", instanceName, hikariConfigName);
        }
        //match "acme_default" without version
        if (matcher.group(2) == null) {
            // "acme_default" becomes "acme_default--1".
            return String.format("%s_%s--%d", instanceName, hikariConfigName, 1);
        }
        //Hikari versions started at 1 so bump to next version
        try {
            // group(2) is made of digits only, so this can fail only on int overflow, for example
            // more than ten digits; that case falls back to 1.
            int currentVersion = Integer.valueOf(matcher.group(2));
            return String.format("%s_%s--%d", instanceName, hikariConfigName, currentVersion + 1);
        } catch (NumberFormatException excep) {
            //Should never get here but just in case reset to 1.
            return String.format("%s_%s--%d", instanceName, hikariConfigName, 1);
        }
    }

    /**
     * HOSTNAME is read from the process environment, so each pod or host identifies itself to
     * PostgreSQL as ApplicationName. The value is not URL-encoded.
     */
    private String composeJdbcUrlWithHostnameIfPresent(@NotNull String jdbcUrl) {
        //Compose jdbc with the hostname, if present via an environment variable
        String hostname = System.getenv("HOSTNAME");
        if (hostname == null) {
            return jdbcUrl;
        }
        /*
         * Append the ApplicationName param to the jdbcUrl
         */
        if (jdbcUrl.contains("?")) {
            //There already are some url params, add another via &
            return String.format("%s&ApplicationName=%s", jdbcUrl, hostname);
        } else {
            //No params present
            return String.format("%s?ApplicationName=%s", jdbcUrl, hostname);
        }
    }
}
