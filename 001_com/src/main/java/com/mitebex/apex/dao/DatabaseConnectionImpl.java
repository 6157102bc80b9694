package com.mitebex.apex.dao;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.hibernate.ConfigurationCipher;
import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Database Connection Configuration class.
 * <p>
 * The primary responsibility is to determine if we should failover from the default configuration to the secondary configuration.
 */
public class DatabaseConnectionImpl extends AlarmPointObject implements DatabaseConnection {

    /** The Constant LOGGER. */
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(DatabaseConnectionImpl.class);

    /** The Constant PRIMARY_CONNECTION. */
    public static final int PRIMARY_CONNECTION = 0;

    /** The Constant SECONDARY_CONNECTION. */
    public static final int SECONDARY_CONNECTION = 1;

    /** holds configuration values required to access the config database. */
    private ConfigurationCipher dbConfigurationCipher;

    /** The db bootstrap configuration. */
    private Configuration dbBootstrapConfiguration;

    /** Bootstrap config file property; injected. */
    private String dbPropertyFile;

    /** The Postgres db patch version file property; injected. */
    private String dbPatchVersionRestrictionFile;

    /** The name of the default schema. */
    private String defaultSchema = "";

    /** The name of the application using this database connection */
    private String applicationName;

    /** The active User name. */
    private String user;

    /** The active password. */
    private String password;

    /** The active Jdbc URL. */
    private String jdbcUrl;

    /** The active Driver class name. */
    private String driverClass;

    /** The active Config index name value. */
    private int configIndex = PRIMARY_CONNECTION;

    /** The active database patch version */
    private int dbPatchVersion = 0;

    /**
     * Initialize DB information. Loads and sets password, user, password, driver class, jdbc url, and a few time values.
     * The configindex determines which database configuration to load.
     */
    public void initialize () {
        // Must run first; every later step reads the bootstrap configuration loaded here from the
        // injected property file.
        setDbBootstrapConfiguration(getDbConfigurationCipher().loadBootstrapConfiguration(getDbPropertyFile()));

        // Without CONFIG_INDEX in the file, configIndex keeps its PRIMARY_CONNECTION default.
        if (getDbBootstrapConfiguration().containsKey(ConfigurationParameterKey.CONFIG_INDEX)) {
            setConfigIndex(getDbConfig(ConfigurationParameterKey.CONFIG_INDEX).getIntValue());
        }

        // This will provide the fail over functionality.

        if (getConfigIndex() == SECONDARY_CONNECTION) {
            // Each key holds a list of values, one per connection; index 1 selects the secondary
            // entry. A missing key throws IllegalArgumentException and stops initialization.
            setUser(getDbConfigString(ConfigurationParameterKey.JDBC_USERNAME, SECONDARY_CONNECTION));
            setPassword(getDbConfigString(ConfigurationParameterKey.JDBC_PASSWORD, SECONDARY_CONNECTION));
            setJdbcUrl(getDbUrlString(SECONDARY_CONNECTION));
            setDriverClass(getDbConfigString(ConfigurationParameterKey.JDBC_DRIVER_CLASS_NAME, SECONDARY_CONNECTION));
        } else {
            // Any index other than SECONDARY_CONNECTION falls back to the primary entries at index
            // 0.
            setUser(getDbConfigString(ConfigurationParameterKey.JDBC_USERNAME, PRIMARY_CONNECTION));
            setPassword(getDbConfigString(ConfigurationParameterKey.JDBC_PASSWORD, PRIMARY_CONNECTION));
            setJdbcUrl(getDbUrlString(PRIMARY_CONNECTION));
            setDriverClass(getDbConfigString(ConfigurationParameterKey.JDBC_DRIVER_CLASS_NAME, PRIMARY_CONNECTION));
        }

        // Without DEFAULT_SCHEMA, the schema stays the empty string set at declaration.
        if (getDbBootstrapConfiguration().containsKey(ConfigurationParameterKey.DEFAULT_SCHEMA)) {
            setDefaultSchema(getDbConfig(ConfigurationParameterKey.DEFAULT_SCHEMA).getString());
        }

        // attempt to load the db patch version restriction file.
        loadDbVersionRestriction();
    }

    /**
     * loads the <code>DataSource</code> restrictions for all supported databases.
     */
    void loadDbVersionRestriction () {

        // Created outside the try so the NumberFormatException handler can still read it.
        Properties dbVersionRestrictionProperties = new Properties();

        try {
            InputStream dbPatchVersionFileStream = getClass().getClassLoader().getResourceAsStream(getDbPatchVersionRestrictionFile());

            // A missing restriction file is not an error: it is logged at debug level and
            // dbPatchVersion stays 0.
            if (null == dbPatchVersionFileStream) {
                logDebug(LogMessages.MISSING_DB_PATCH_VERSION_FILE);
                return;
            }

            dbVersionRestrictionProperties.load(dbPatchVersionFileStream);

            // Only the Postgres patch version is read.
            String key =
                    AlarmPointSupportedDBMS.POSTGRES.toString()
                            + "_"
                            + ConfigurationParameterKey.DB_PATCH_VERSION.toString();
            // The key is the Postgres DBMS name, an underscore, then the DB_PATCH_VERSION key
            // name. A non-numeric value leaves dbPatchVersion unchanged.
            dbPatchVersion = Integer.parseInt(((String) dbVersionRestrictionProperties.get(key)));
        } catch (NullPointerException | IOException npe) {
            // A failed read only logs at debug level; initialize never fails because of the patch
            // version file.
            logDebug(LogMessages.INVALID_DATABASE_PATCH_VERSION_FILE, getDbPatchVersionRestrictionFile());
        } catch (NumberFormatException nfe) {
            logDebug(LogMessages.INVALID_DATABASE_PATCH_VERSION, dbVersionRestrictionProperties.get(ConfigurationParameterKey.DB_PATCH_VERSION.toString()));
        }
    }

    @Override
    public boolean shouldFailover (Date lastConnectionTime) {

        // note: if a time value is provided, it will be accessed from the returned configparamter variable, no need for a
        // validation check in this method.
        long databaseFailoverPeriod = ConfigurationParameterKey.DB_CONNECTION_FAILOVER_PERIOD.defaultLongValue();
        // The configured period overrides the key's default when present.
        if (getDbBootstrapConfiguration().containsKey(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_PERIOD)) {
            ConfigurationParameter param = getDbBootstrapConfiguration().get(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_PERIOD);
            databaseFailoverPeriod = param.getLongValue();
        }

        // Failover is due only when strictly more than the period has passed, in milliseconds.
        // With a period of 60000 and a last attempt 60001 ms ago, this returns true. A null
        // lastConnectionTime throws NullPointerException.
        return ((System.currentTimeMillis() - lastConnectionTime.getTime()) > databaseFailoverPeriod);
    }

    @Override
    public boolean isFailoverConfigured () {
        // Every JDBC setting must be present at both index 0 and index 1, and CONFIG_INDEX must
        // exist, before failover counts as configured.
        return getDbBootstrapConfiguration().containsKey(ConfigurationParameterKey.CONFIG_INDEX)
                && (hasDbConfigString(ConfigurationParameterKey.JDBC_DRIVER_CLASS_NAME, PRIMARY_CONNECTION) && hasDbConfigString(ConfigurationParameterKey.JDBC_DRIVER_CLASS_NAME, SECONDARY_CONNECTION))
                && (hasDbConfigString(ConfigurationParameterKey.JDBC_PASSWORD, PRIMARY_CONNECTION) && hasDbConfigString(ConfigurationParameterKey.JDBC_PASSWORD, SECONDARY_CONNECTION))
                && (hasDbConfigString(ConfigurationParameterKey.JDBC_URL, PRIMARY_CONNECTION) && hasDbConfigString(ConfigurationParameterKey.JDBC_URL, SECONDARY_CONNECTION))
                && (hasDbConfigString(ConfigurationParameterKey.JDBC_USERNAME, PRIMARY_CONNECTION) && hasDbConfigString(ConfigurationParameterKey.JDBC_USERNAME, SECONDARY_CONNECTION));
    }

    /**
     * Writes the new index only to the bootstrap file through the cipher. The in-memory user, URL
     * and index are not changed until initialize runs again.
     */
    @Override
    public void failover () {

        // fail over the the other configuration set
        ConfigurationParameter configIndex = getDbBootstrapConfiguration().get(ConfigurationParameterKey.CONFIG_INDEX);

        // Throws NullPointerException if CONFIG_INDEX is absent, so callers should check
        // isFailoverConfigured first.
        if (configIndex.getIntValue() == PRIMARY_CONNECTION) {

            // store the incremented db connection attempt count.
            // this value will be set to 0 once we reconnect successfully.
            long dbConnectionAttempts = 0;
            // A missing attempt count is treated as 0, so the first failover stores 1.
            if (getDbBootstrapConfiguration().containsKey(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS)) {

                ConfigurationParameter paramAttempts = getDbBootstrapConfiguration().get(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS);
                dbConnectionAttempts = paramAttempts.getLongValue();

            }

            dbConnectionAttempts = dbConnectionAttempts + 1;

            // increment the number of failovers attempted
            ConfigurationParameter paramAttempts = new ConfigurationParameter(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS, Long.toString(dbConnectionAttempts));
            // The attempt count is counted only when switching from primary to secondary;
            // switching back does not increment it.
            getDbConfigurationCipher().storeBootstrapProperty(dbPropertyFile, paramAttempts);

            // set our config index to the secondary config set.
            getDbConfigurationCipher()
                    .storeBootstrapProperty(
                            dbPropertyFile,
                            new ConfigurationParameter(ConfigurationParameterKey.CONFIG_INDEX, Integer
                                    .toString(SECONDARY_CONNECTION)));

        } else {
            // set our configindex parameter back to the primary index set.
            getDbConfigurationCipher()
                    .storeBootstrapProperty(
                            dbPropertyFile,
                            new ConfigurationParameter(ConfigurationParameterKey.CONFIG_INDEX, Integer
                                    .toString(PRIMARY_CONNECTION)));
        }

    }

    /**
     * Reads the attempt count from the configuration loaded at initialize; counts stored later are
     * not seen here.
     */
    @Override
    public boolean maxAttemptsReached () {

        // note: if a value is provided, it will be accessed from the returned configparamter variable, no need for a
        // validation check in this method.
        long dbConnectionAttemptMax = ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS_MAX.defaultLongValue();
        if (getDbBootstrapConfiguration().containsKey(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS_MAX)) {
            ConfigurationParameter paramAttemptMax = getDbBootstrapConfiguration().get(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS_MAX);
            dbConnectionAttemptMax = paramAttemptMax.getLongValue();
        }

        // determine if we have connected successfully. We will call reset prior to attempting to connect, as a result
        // the counter will only increments if we fail during that connect attempt.
        long dbConnectionAttempts = 0;
        if (getDbBootstrapConfiguration().containsKey(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS)) {
            ConfigurationParameter paramAttempts = getDbBootstrapConfiguration().get(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS);
            dbConnectionAttempts = paramAttempts.getLongValue();
        }

        // Uses >=, so with a maximum of 3, the third recorded attempt already reports the maximum
        // as reached.
        return (dbConnectionAttempts >= dbConnectionAttemptMax);
    }

    @Override
    public void resetFailoverAttempts () {

        // determine if we have connected successfully before.
        long dbConnectionAttempts = 0;
        if (getDbBootstrapConfiguration().containsKey(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS)) {
            ConfigurationParameter paramAttempts = getDbBootstrapConfiguration().get(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS);
            dbConnectionAttempts = paramAttempts.getLongValue();
        }

        // Writes to the file only when there is a non-zero count to clear, avoiding needless
        // writes.
        if (dbConnectionAttempts > 0) {
            ConfigurationParameter paramAttempts = new ConfigurationParameter(ConfigurationParameterKey.DB_CONNECTION_FAILOVER_ATTEMPTS, Long.toString(0));
            getDbConfigurationCipher().storeBootstrapProperty(dbPropertyFile, paramAttempts);

        }

    }

    /*
     * Getters and Setters
     */
    /**
     * Returns the ConfigurationCipher for this connection.
     *
     * @return the ConfigurationCipher
     */
    public ConfigurationCipher getDbConfigurationCipher () {
        return dbConfigurationCipher;
    }

    /**
     * Sets the ConfigurationCipher for this connection.
     *
     * @param configurationCipher
     *            The ConfigurationCipher to set.
     */
    public void setDbConfigurationCipher (ConfigurationCipher configurationCipher) {
        this.dbConfigurationCipher = configurationCipher;
    }

    /**
     * Gets the db bootstrap configuration.
     *
     * @return the db bootstrap configuration
     */
    private Configuration getDbBootstrapConfiguration () {
        return dbBootstrapConfiguration;
    }

    /**
     * Sets the db bootstrap configuration.
     *
     * @param bootstrapConfiguration
     *            the new db bootstrap configuration
     */
    private void setDbBootstrapConfiguration (Configuration bootstrapConfiguration) {
        this.dbBootstrapConfiguration = bootstrapConfiguration;
    }

    /**
     * Returns the String representation of the datbase configuration property file to use.
     *
     * @return the property filename
     */
    public String getDbPropertyFile () {

        return dbPropertyFile;
    }

    /**
     * Sets the String representation of the datbase configuration property file to use.
     *
     * @param propertyFile
     *            the filename to use
     */
    public void setDbPropertyFile (String propertyFile) {
        this.dbPropertyFile = propertyFile;
    }

    /**
     * Returns the active jdbc driver class.
     *
     * @return the driverClass name
     */
    public String getDriverClass () {
        return driverClass;
    }

    /**
     * Sets the jdbc driver to use
     *
     * @param driverClass
     *            the classname of the jdbc driver
     */
    private void setDriverClass (String driverClass) {
        this.driverClass = driverClass;
    }

    /**
     * Returns the active jdbc url
     *
     * @return the jdbcUrl
     */
    public String getJdbcUrl () {
        return jdbcUrl;
    }

    /**
     * Sets the jdbc URL to use
     *
     * @param jdbcUrl
     *            the URL to access the database
     */
    protected void setJdbcUrl (String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    /**
     * Returns the active jdbc password.
     *
     * @return the password
     */
    public String getPassword () {
        return password;
    }

    /**
     * Sets the jdbc password to use
     *
     * @param password
     *            the password to access the database
     */
    private void setPassword (String password) {
        this.password = password;
    }

    /**
     * Returns the active jdbc user name.
     *
     * @return the jdbc user
     */
    public String getUser () {
        return user;
    }

    /**
     * Sets the jdbc user name to use
     *
     * @param user
     *            the user name to access the database
     */
    private void setUser (String user) {
        this.user = user;
    }

    /**
     * Returns the configuration value of the database.
     *
     * @param key
     *            the ConfigurationParameterKey key value to lookup
     *
     * @return the db configuration value corresponding to ConfigurationParamterKey.
     */
    private ConfigurationParameter getDbConfig (ConfigurationParameterKey key) {
        return getDbBootstrapConfiguration().get(key);
    }

    /**
     * Returns the configuration string of the database at the given index. This method will throw an IllegalArgumentException if the
     * Parameter is not found.
     *
     * @param key
     *            the ConfigurationParameterKey key value to lookup
     * @param index
     *            index of the value store to access, as we have a primary and a secondary
     *
     * @return the db configuration string corresponding to ConfigurationParamterKey.
     */
    private String getDbConfigString (ConfigurationParameterKey key, int index) {
        // Fails fast with IllegalArgumentException when the key is absent. An index past the end
        // of the value list throws IndexOutOfBoundsException instead.
        ConfigurationParameter configParam = getDbBootstrapConfiguration().get(key);
        if (configParam == null) {
            LOGGER.error("Inexistent configuration parameter requested: " + key.name());
            throw new IllegalArgumentException("Value does not exist for key " + key);
        }

        List<String> configParamValues = configParam.getValues();
        return configParamValues.get(index);
    }

    /**
     * Returns the jdbc url of the database at the given index. This method will throw an IllegalArgumentException if the
     * Parameter is not found.
     *
     * If the supplied url is for PostgreSQL, the JDBC param for socketTimeout will be added with the value from
     * ConfigurationParameterKey.DB_SOCKET_READ_TIMEOUT.
     *
     * @param index
     *            index of the value store to access, as we have a primary and a secondary
     *
     * @return the db configuration string for AlarmPoint's JDBC key.
     */
    private String getDbUrlString(int index) {
        ConfigurationParameter jdbcConfigParam = getDbBootstrapConfiguration().get(ConfigurationParameterKey.JDBC_URL);
        ConfigurationParameter socketTimeoutConfigParam = getDbBootstrapConfiguration().get(ConfigurationParameterKey.DB_SOCKET_READ_TIMEOUT);
        if (jdbcConfigParam == null) {
            LOGGER.error("Inexistent configuration parameter requested: " + ConfigurationParameterKey.JDBC_URL.name());
            throw new IllegalArgumentException("Value does not exist for key " + ConfigurationParameterKey.JDBC_URL);
        }

        // Without DB_SOCKET_READ_TIMEOUT, the key's default timeout is used.
        long readTimeout = ConfigurationParameterKey.DB_SOCKET_READ_TIMEOUT.defaultLongValue();
        if (socketTimeoutConfigParam != null) {
            readTimeout = socketTimeoutConfigParam.getLongValue();
        }

        List<String> configParamValues = jdbcConfigParam.getValues();
        String url = configParamValues.get(index);
        if (url.toLowerCase().contains("postgresql")) {
            url = url.contains("?") ? url + "&socketTimeout=" + readTimeout : url + "?socketTimeout=" + readTimeout;
        }
        // Applies to every URL, not just PostgreSQL ones, whenever an application name has been
        // set.
        if (null != applicationName) {
            url += "&ApplicationName=" + applicationName;
        }
        return url;
    }

    /**
     * Determines if the configuration string for database connectivity exists. This method will return false if the parameter
     * does not exist, or has no value at the given index.
     *
     * @param key
     *            the ConfigurationParameterKey key value to lookup
     * @param index
     *            index of the value store to access, as we have a primary and a secondary
     *
     * @return true if a valid parameter value exists, false otherwise.
     */
    private boolean hasDbConfigString (ConfigurationParameterKey key, int index) {
        // Unlike getDbConfigString, this never throws; absence, a short list and a null entry all
        // return false.
        if (!getDbBootstrapConfiguration().containsKey(key)) {
            return false;
        }
        ConfigurationParameter configParam = getDbBootstrapConfiguration().get(key);

        List<String> configParamValues = configParam.getValues();
        return (!configParamValues.isEmpty() && index < configParamValues.size() && configParamValues.get(index) != null);
    }

    @Override
    public int getConfigIndex () {
        return configIndex;
    }

    /**
     * Sets the config index.
     *
     * @param configIndex
     *            the new config index
     */
    public void setConfigIndex (int configIndex) {
        this.configIndex = configIndex;
    }

    /**
     * Sets the Postgres db patch version restriction file.
     *
     * @param dbPatchVersionRestrictionFile
     *            the new db patch version restriction file
     */
    public void setDbPatchVersionRestrictionFile (String dbPatchVersionRestrictionFile) {
        this.dbPatchVersionRestrictionFile = dbPatchVersionRestrictionFile;
    }

    /**
     * Gets the Postgres db patch version restriction file.
     *
     * @return the db patch version restriction file
     */
    public String getDbPatchVersionRestrictionFile () {
        return dbPatchVersionRestrictionFile;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.DatabaseConnection#getDbPatchVersion()
     */
    @Override
    public int getDbPatchVersion() {
        return dbPatchVersion;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.DatabaseConnection#getDefaultSchema()
     */
    @Override
    public String getDefaultSchema() {
        return defaultSchema;
    }

    /**
     * Sets the default schema name
     *
     * @param defaultSchema
     *            the name of the default schema
     */
    public void setDefaultSchema(String defaultSchema) {
        this.defaultSchema = defaultSchema;
    }

    /**
     * @return the applicationName
     */
    public String getApplicationName () {
        return applicationName;
    }

    /**
     * @param applicationName
     *            the applicationName to set
     */
    public void setApplicationName (String applicationName) {
        this.applicationName = applicationName;
    }
}
