package com.mitebex.apex.dao;

/**
 * Basic information to connect to the b2c database
 */
public interface B2CDatabaseConnection {
    /**
     * Gives the values that B2CDataSource.initialize copies into its pool.
     */
    public String getDriverClass();
    public String getJdbcUrl();
    public String getPassword();
    public String getUser();
}
