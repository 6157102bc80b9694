/*
 * Supplies the single database connection for the single-tenant case, read once at construction
 * from a bootstrap file loaded through ConfigurationCipher. The constructor loads the file, checks
 * that the four JDBC keys are present and builds the connection, and any load failure or missing
 * key leaves the connection null. getDatabaseConnection ignores its instance argument and returns
 * that one connection, or throws AlarmPointInvalidStateException when it is null, so a bad file
 * surfaces on first use rather than during construction.
 */
package com.mitebex.apex.dao.datasource;

import com.google.common.base.Preconditions;
import com.mitebex.apex.dao.DatabaseConnection;
import com.mitebex.apex.dao.SimpleDatabaseConnection;
import com.mitebex.apex.dao.hibernate.ConfigurationCipher;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.foundation.log.FormattedLogging;

import javax.validation.constraints.NotNull;

public class DatabaseConnectionResolverFromConfigFile implements DatabaseConnectionResolver {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(DatabaseConnectionResolverFromConfigFile.class);

    /**
     * It stays null when the file could not be loaded or lacked a required key.
     */
    private final DatabaseConnection connection;

    public DatabaseConnectionResolverFromConfigFile(ConfigurationCipher configurationCipher, String configurationFilePath) {
        // Preconditions throws NullPointerException with these messages before any file access.
        Preconditions.checkNotNull(configurationCipher, "configurationCipher must not be null");
        Preconditions.checkNotNull(configurationFilePath, "configurationFilePath must not be null");
        this.connection = this.resolveDbConnection(configurationCipher, configurationFilePath);
    }

    private DatabaseConnection resolveDbConnection(@NotNull ConfigurationCipher configurationCipher,
                                                   @NotNull String configurationFilePath) {
        Configuration configuration = loadConfiguration(configurationCipher, configurationFilePath);

        return this.isConfigurationValid(configurationFilePath, configuration)
                ? this.createDatabaseConnection(configuration)
                : null;
    }

    /**
     * A RuntimeException is logged by its message alone and becomes null, so a missing or
     * unreadable file does not stop construction.
     */
    private Configuration loadConfiguration(@NotNull ConfigurationCipher configurationCipher,
                                            @NotNull String configurationFilePath) {
        try {
            return configurationCipher.loadBootstrapConfiguration(configurationFilePath);
        } catch (RuntimeException exception) {
            LOGGER.warn(exception.getMessage());
            return null;
        }
    }

    @Override
    public DatabaseConnection getDatabaseConnection(String instance) {
        if (connection == null) {
            throw new AlarmPointInvalidStateException("Cannot get database connection because this resolver could " +
                    "not find the configuration file.");
        }
        return connection;
    }

    /**
     * All four keys are checked, with one warning per missing key; for example, a file without
     * username and password logs two warnings and returns false.
     */
    private boolean isConfigurationValid(@NotNull String configurationFilePath, Configuration configuration) {
        boolean isValid = true;

        if (configuration == null) {
            return false;
        }

        if (!configuration.containsKey(ConfigurationParameterKey.JDBC_URL)) {
            LOGGER.warn("JDBC_URL must be present in the config file found at {0}", configurationFilePath);
            isValid = false;
        }
        if (!configuration.containsKey(ConfigurationParameterKey.JDBC_DRIVER_CLASS_NAME)) {
            LOGGER.warn("JDBC_DRIVER_CLASS_NAME must be present in the config file found at {0}.",
                    configurationFilePath);
            isValid = false;
        }
        if (!configuration.containsKey(ConfigurationParameterKey.JDBC_USERNAME)) {
            LOGGER.warn("JDBC_USERNAME must be present in the config file found at {0}.",
                    configurationFilePath);
            isValid = false;
        }
        if (!configuration.containsKey(ConfigurationParameterKey.JDBC_PASSWORD)) {
            LOGGER.warn("JDBC_PASSWORD must be present in the config file found at {0}.",
                    configurationFilePath);
            isValid = false;
        }

        return isValid;
    }

    /**
     * This runs only after isConfigurationValid has passed, so each of the four get calls finds
     * its key.
     */
    private DatabaseConnection createDatabaseConnection(@NotNull Configuration configuration) {
        SimpleDatabaseConnection connection = new SimpleDatabaseConnection();

        connection.setJdbcUrl(configuration.get(ConfigurationParameterKey.JDBC_URL).getValue());
        connection.setDriverClass(configuration.get(ConfigurationParameterKey.JDBC_DRIVER_CLASS_NAME).getValue());
        connection.setUser(configuration.get(ConfigurationParameterKey.JDBC_USERNAME).getValue());
        connection.setPassword(configuration.get(ConfigurationParameterKey.JDBC_PASSWORD).getValue());

        return connection;
    }
}
