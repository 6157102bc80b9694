package com.mitebex.apex.dao.datasource;

import com.zaxxer.hikari.HikariConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Add a named config for Hikari Pools, from a property file.
 * <p>
 * Configuration is loaded from hikari.properties file by default.
 * <p>
 * Each set of named configurations are identified by prefixing the configurations with a name, followed by a period, followed by the configuration name.
 * <p>
 * For example:
 * "default.connectionTimeout"
 * "default.autoCommit"
 * <p>
 * or
 * <p>
 * "significantData.connectionTimeout"
 * "significantData.autoCommit"
 */
public class HikariNamedConfig extends HikariConfig {

    /**
     * This is the property Hikari reads on its own; it is cleared after each load, and the path is
     * kept under the xm property, so the file is read only by this class.
     */
    private static final String HIKARI_CONFIG_FILE_SYS_PROP_NAME = "hikaricp.configurationFile";
    private static final String XM_HIKARI_CONFIG_FILE_SYS_PROP_NAME = "xmhikaricp.configurationFile";
    private static final String DEFAULT_CONFIGURATION_FILE = "hikari.properties";
    private static final String DEFAULT_CONFIG = "default.";
    private final String configName;

    private HikariNamedConfig(String configName, Properties props) {
        //Invoke the HikariConfig with our pre-processed properties
        super(props);
        this.configName = configName;
    }

    /**
     * Load named config from a properties file
     *
     * @param configName config name
     * @return HikariConfig instance based on the given config name.
     */
    public static HikariNamedConfig loadByName(String configName) {
        String fileName = getFileName();
        Properties props = loadProperties(fileName, configName);
        // This runs after the file is read, so a later call with neither property set still finds
        // the same file through the xm property.
        updateSystemProperties(fileName);
        return new HikariNamedConfig(configName, props);
    }

    /**
     * Get the config file name, pick up from system properties or uses default
     *
     * @return File name
     */
    private static String getFileName() {
        String systemProp = System.getProperty(HIKARI_CONFIG_FILE_SYS_PROP_NAME);
        String xmSystemProp = System.getProperty(XM_HIKARI_CONFIG_FILE_SYS_PROP_NAME);
        String fileName = systemProp == null ? xmSystemProp : systemProp;
        if (fileName == null) {
            fileName = DEFAULT_CONFIGURATION_FILE;
        }
        // A leading slash makes getResourceAsStream resolve the name from the classpath root, not
        // relative to this package.
        return fileName.startsWith("/") ? fileName : "/"+fileName;
    }

    /**
     * Make sure the system property xmhikaricp.configurationFile is set.
     * Our properties file may override hikaricp.configurationFile, xmhikaricp.configurationFile should be used as default
     *
     * @param fileName
     */
    private static void updateSystemProperties(String fileName) {
        System.setProperty(XM_HIKARI_CONFIG_FILE_SYS_PROP_NAME, fileName);
        System.clearProperty(HIKARI_CONFIG_FILE_SYS_PROP_NAME);
    }

    /**
     * Load properties based on the configName parameter
     * We would like to support multiple connection pools with different settings on a single VM. For example connect
     * timeout for long running background jobs can be different from real time web requests.
     * <p>
     * The HikariCP properties mostly follow JavaBean paradigm so naming convention will be like “dataSource.”
     * + propertyName and then followed by the intended value for the property.
     * For example, “dataSource.setConnectionTimeout” = “10000” will result in the JavaBean setConnectionTimeout
     * method being invoked on the internal HikariDataSource with a value of “10000”.
     * <p>
     * We could have three pool configurations in the file:
     * <pre>
     *{@code
     * default.dataSource.setConnectionTimeout=1000
     * default.dataSource.autoCommit=false
     *
     * background.dataSource.setConnectionTimeout=10000
     * background.dataSource.autoCommit=false
     * background.dataSource.minimumIdle=1
     *
     * others.special=true
     * others.maximumPoolSize=20
     * others.minimumIdle=5
     *</pre>
     * <p>
     * if {@code configName} is {@code default}, a new property file will contain:
     * <pre>
     *{@code
     * setConnectionTimeout=1000
     * autoCommit=false
     *</pre>
     * <p>
     * if {@code configName} is {@code background}, a new property file will contain:
     * <pre>
     *{@code
     * setConnectionTimeout=10000
     * autoCommit=false
     * minimumIdle=1
     *</pre>
     *
     * @param configName config name
     * @return Properties
     */
    private static Properties loadProperties(String propertyFileName, String configName) {
        try {
            //Stream the resource and try wit resources so it gets closed
            try (InputStream is = HikariNamedConfig.class.getResourceAsStream(propertyFileName)) {
                if (is == null) {
                    // A missing file fails loudly instead of producing a pool with Hikari's
                    // default settings.
                    throw new IllegalArgumentException("Property file "+propertyFileName+" was not found.");
                }
                Properties props = new Properties();
                props.load(is);
                return filterPropertiesByConfigName(props, configName);
            }
        } catch (IOException io) {
            throw new RuntimeException("Error loading properties file", io);
        }
    }

    /**
     * Filter properties based on config name and return new properties
     *
     * @param props      properties
     * @param configName name
     * @return properties that matches the config name
     */
    private static Properties filterPropertiesByConfigName(Properties props, String configName) {
        Properties filteredProps = new Properties();
        // A null config name falls back to the "default." entries.
        String prefix = configName == null ? DEFAULT_CONFIG : configName+".";
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            // The prefix includes the dot, so "default" does not pick up keys such as
            // "defaultX.foo". An unknown name yields empty properties, not an error.
            if (e.getKey().toString().startsWith(prefix)) {
                String key = (e.getKey().toString().substring(prefix.length()));
                filteredProps.put(key, e.getValue());
            }
        }
        return filteredProps;
    }

    public String getConfigName() {
        return configName;
    }
}
