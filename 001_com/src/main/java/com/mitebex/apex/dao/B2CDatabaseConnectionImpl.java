/*
 * Reads the b2c database's JDBC connection settings from a bootstrap configuration file.
 * initialize asks the injected ConfigurationCipher to load the file named by dbPropertyFile, keeps
 * the resulting Configuration, then reads the username, password, URL and driver class from it.
 * Each setting takes the first value of its parameter. The cipher and file name must be set before
 * initialize, and the four getters return null until it has run, since their setters are private.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.hibernate.ConfigurationCipher;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.ConfigurationParameterKey;

import java.util.List;

public class B2CDatabaseConnectionImpl extends AlarmPointObject implements B2CDatabaseConnection {
    private String user;
    private String password;
    private String jdbcUrl;
    private String driverClass;
    private ConfigurationCipher dbConfigurationCipher;
    /**
     * Filled only by initialize; getDbConfigString throws NullPointerException if it runs first.
     */
    private Configuration dbBootstrapConfiguration;
    private String dbPropertyFile;

    public void initialize() {

        // Stored before the reads below because getDbConfigString looks keys up in this field; a
        // repeat call reloads the file and overwrites it.
        setDbBootstrapConfiguration(getDbConfigurationCipher().loadBootstrapConfiguration(getDbPropertyFile()));

        // Get individual params from configuration
        setUser(getDbConfigString(ConfigurationParameterKey.JDBC_USERNAME, 0));
        setPassword(getDbConfigString(ConfigurationParameterKey.JDBC_PASSWORD, 0));
        setJdbcUrl(getDbConfigString(ConfigurationParameterKey.JDBC_URL, 0));
        setDriverClass(getDbConfigString(ConfigurationParameterKey.JDBC_DRIVER_CLASS_NAME, 0));
    }


    /**
     * A key absent from the configuration is logged and raised as IllegalArgumentException, so
     * initialize stops at the first missing key and leaves the later settings unset.
     */
    protected String getDbConfigString(ConfigurationParameterKey key, int index) {
        ConfigurationParameter configParam = getDbBootstrapConfiguration().get(key);
        if (configParam == null) {
            logError(LogMessages.MISSING_CONFIGURATION_PARAMETER, key.name());
            throw new IllegalArgumentException(logString(LogMessages.MISSING_CONFIGURATION_VALUE, key));
        }

        List<String> configParamValues = configParam.getValues();
        // An index past the end of the value list, such as 0 on an empty list, throws
        // IndexOutOfBoundsException from List.get.
        return configParamValues.get(index);
    }


    public ConfigurationCipher getDbConfigurationCipher() {
        return dbConfigurationCipher;
    }

    public void setDbConfigurationCipher(ConfigurationCipher configurationCipher) {
        this.dbConfigurationCipher = configurationCipher;
    }


    protected Configuration getDbBootstrapConfiguration() {
        return dbBootstrapConfiguration;
    }

    protected void setDbBootstrapConfiguration(Configuration bootstrapConfiguration) {
        this.dbBootstrapConfiguration = bootstrapConfiguration;
    }

    public String getDbPropertyFile() {
        return dbPropertyFile;
    }

    public void setDbPropertyFile(String propertyFile) {
        this.dbPropertyFile = propertyFile;
    }


    public String getUser() {
        return user;
    }

    private void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    private void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getDriverClass() {
        return driverClass;
    }

    private void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }
}
