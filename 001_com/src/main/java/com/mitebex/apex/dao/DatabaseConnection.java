package com.mitebex.apex.dao;

import java.util.Date;

/**
 * Database Connection Configuration class.
 * <p>
 * The primary responsibility is to determine if we should failover from the default configuration to the secondary configuration.
 */
public interface DatabaseConnection {

    /**
     * Check to see if we have met the criteria to failover to a secondary db configuration.
     *
     * @param lastConnectionTime
     *            the time of the last connection attempt
     *
     * @return true if we meet the criteria for a failover.
     */
    boolean shouldFailover(Date lastConnectionTime);

    /**
     * Are valid parameters configured for a secondary backup database connection
     *
     * @return true if all prerequisites are present to support a failover
     */
    boolean isFailoverConfigured();

    /**
     * access the database and perform the failover.
     */
    void failover();

    /**
     * Have we reached the maximum number of attempts (failovers) to failover to try and reverse the failover.
     *
     * @return true if we have reached the last attempt.
     */
    boolean maxAttemptsReached();

    /**
     * Reset the number of times we have failed over
     */
    void resetFailoverAttempts();

    /**
     * Return the current jdbc driver class
     *
     * @return the jdbc driver classname
     */
    String getDriverClass();

    /**
     * Return the current jdbc url to use
     *
     * @return the jdbc url
     */
    String getJdbcUrl();

    /**
     * Return the current jdbc password
     *
     * @return the jdbc password
     */
    String getPassword();

    /**
     * Return the current jdbc user
     *
     * @return the jdbc user
     */
    String getUser();

    /**
     * Return the configuration of the configured database
     *
     * @return 0 if primary, 1 if secondary.
     */
    int getConfigIndex();

    /**
     * Gets the database patch version.
     *
     * @return the database patch version
     */
    int getDbPatchVersion();

    /**
     * Gets the database default schema.
     *
     * @return the database default schema
     */
    String getDefaultSchema();
}
