package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.SymmetricCipher;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Implementation of the <code>ConfigurationCipher</code> interface.
 *
 */
public class ConfigurationCipherImpl implements ConfigurationCipher {

    private static final FormattedLogging logger =
            FormattedLogging.getLogger(ConfigurationCipherImpl.class);

    private SymmetricCipher cipher;
    private ResourceReader resourceReader;

    public ConfigurationCipherImpl() {
        super();
    }

    /**
     * Values are replaced in place in each parameter's list. Any failure is logged and swallowed,
     * so values already processed stay decrypted and the rest keep their cipher text.
     */
    @Override
    public void decrypt(Collection<QualifiedConfigurationParameter> parameters) {
        try {
            for (QualifiedConfigurationParameter parameter : parameters) {
                for (int i = 0; i < parameter.getValues().size(); i++) {
                    // The cipher text holds the parameter key followed by the value;
                    // the key prefix is stripped again after decryption.
                    int prefixLength = parameter.getKey().getParameterKey().toString().length();
                    // get the encrypted value from the parameter
                    String cipherText = (String)parameter.getValues().get(i);
                    // decrypt the value
                    String cleartext = getCipher().decrypt(cipherText);
                    // substring the length.
                    parameter.getValues().set(i, cleartext.substring(prefixLength));
                }
            }
        } catch (Exception exception) {
            // TODO - Do we really want to catch/log here and log/swallow every RuntimeException?
            logger.error(exception.toString(), exception);
        }
    }

    @Override
    public void encrypt(Collection<QualifiedConfigurationParameter> parameters) {
        for (QualifiedConfigurationParameter parameter : parameters) {
           encrypt(parameter);
        }
    }
    
    @Override
    public void encrypt(QualifiedConfigurationParameter parameter) {
        try {
            for (int i = 0; i < parameter.getValues().size(); i++) {
                // The parameter key is prepended to the value before encryption;
                // decrypt strips this prefix again.
                String cleartext = parameter.getKey().getParameterKey() + parameter.getValues().get(i);
                String cipherText = cipher.encrypt(cleartext);
                parameter.getValues().set(i, cipherText);
            }
        } catch (Exception exception) {
            // TODO - Do we really want to catch/log here and log/swallow every RuntimeException?
            logger.error(exception.toString(), exception);
        }
    }

    @Override
    public boolean storeBootstrapProperty(String propertyFile,
                                          ConfigurationParameter value) {
        // Rewrites the whole file: the full configuration is loaded, one entry is replaced, and
        // everything is stored again in the format the file already uses.
        Configuration configuration = loadBootstrapConfiguration(propertyFile);
        configuration.put(value.getKey(), value);
        return storeBootstrapConfiguration(propertyFile, configuration);
    }

    @Override
    public boolean isEncrypted(String propertyFile) {
        // A file that cannot be parsed as plain properties is taken to be encrypted. A missing
        // file also counts as encrypted.
        return loadPropertiesAsPlaintext(propertyFile) == null;
    }

    @Override
    public boolean storeBootstrapConfiguration(String propertyFile,
                                               Configuration configuration) {
        try {
            URL resource = getResourceReader().getResource(propertyFile);
            // Only resources that resolve to a filesystem path can be written; any error,
            // including a missing resource, results in false.
            URI uri = new URI(resource.toString());
            Properties properties = buildProperties(configuration);
            if (isEncrypted(propertyFile)) {
                getCipher().storeProperties(properties, uri.getPath());
            } else {
                try (FileOutputStream outputStream = new FileOutputStream(uri.getPath())) {
                    properties.store(outputStream, null);
                }
            }
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    /**
     * Loads configuration parameters from the specified property file.  The specified property file
     * may be unencrypted or encrypted using this cipher.
     *
     * @param propertyFile The property file to load.
     * @return The configuration parameters.
     */
    @Override
    public Configuration loadBootstrapConfiguration(String propertyFile) {
        // Plaintext is tried first; on failure the file is decrypted, and if that also fails an
        // empty configuration is returned.
        Configuration configuration = loadPropertiesAsPlaintext(propertyFile);

        if (configuration != null) {
            return configuration;
        } else {
            Properties properties = new Properties();

            try {
                properties = getCipher().loadProperties(propertyFile);
            } catch (Exception exception) {
                // TODO - Do we really want to catch/log here and log/swallow every RuntimeException?
                logger.error(exception.toString(), exception);
            }
            return parseProperties(properties);
        }
    }

    /**
     * Loads properties as plain text, without any decryption.
     *
     * @param propertyFile The property file to load.
     *
     * @return The configuration parameters or <code>null</code> if none exist or they could
     *         not be loaded as plaintext.
     */
    private Configuration loadPropertiesAsPlaintext(String propertyFile) {
        try {
            try (InputStream inputStream = getResourceReader().getResourceAsStream(propertyFile)) {
                if (inputStream == null) {
                    // the specified properties file could not be found
                    throw new RuntimeException("Could not find resource " + propertyFile);
                } else {
                    Properties properties = new Properties();
                    properties.load(inputStream);
                    return parseProperties(properties);
                }
            }
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Takes the specified configuration and assembles a properties
     * collection from it.
     *
     * @param configuration THe configuration to convert.
     *
     * @return The properties assembled, never <code>null</code>.
     */
   private Properties buildProperties(Configuration configuration) {
        Properties properties = new Properties();

        // Value 0 is written under the bare key and value n under "key.n", so the values ["a",
        // null, "c"] become key=a and key.2=c. Null values leave gaps but the indexes still
        // advance.
        for (Map.Entry<ConfigurationParameterKey, ConfigurationParameter> value : configuration.entrySet()) {
            List<String> configurationParameterValues = value.getValue().getValues();
            int i = 0;
            for (String configurationParameterValue : configurationParameterValues) {
                if (configurationParameterValue != null) {
                    String keyString = value.getKey().toString();
                    String indexString = Integer.toString(i);
                    String propertyKey;
                    if (i == 0) {
                        propertyKey = keyString;
                    } else {
                        propertyKey = keyString + "." + indexString;
                    }
                    properties.setProperty(propertyKey, configurationParameterValue);
                }
                i++;
            }
        }
        return properties;
    }

    /**
     * Parses the specified properties and builds a configuration from them.
     *
     * @param properties
     *            The properties to parse.
     *
     * @return The configuration built from the properties.
     */
    @Override
    public Configuration parseProperties(Properties properties) {
         Configuration parameters = new Configuration();

        // Properties come in no particular order, so the value array is grown whenever a higher
        // index shows up. Missing indexes stay null; for example, only "k.2" gives [null, null,
        // v].
        for (Object propertyKey : properties.keySet()) {
            ConfigurationParameterKey key =
                    ConfigurationParameter.extractConfigurationParameterKey(propertyKey.toString());
            int index = ConfigurationParameter.extractConfigurationParameterIndex(propertyKey.toString());
            if (parameters.containsKey(key)) {
                ConfigurationParameter parameter = parameters.get(key);
                List<String> values = parameter.getValues();
                int i = values.size();
                if(values.size() <= index){
                	i = index+1;
                }
                String[] newValues = new String[i];
                // The old values are copied into an array at least index + 1 long, so a later
                // lower index overwrites its slot without truncating the list.
                System.arraycopy(values.toArray(), 0, newValues, 0, values.toArray().length);
                newValues[index] = properties.getProperty(propertyKey.toString());
                parameter.setValues(Arrays.asList(newValues));
            } else { 
                String[] values = new String[index + 1];
                values[index] = properties.getProperty(propertyKey.toString());
                ConfigurationParameter parameter = new ConfigurationParameter(key,
                		Arrays.asList(values));
                parameters.put(key, parameter);
            }
        } 
        return parameters;
    }

    /**
     * Sets the symmetric cipher to use for encrypting and decrypting data.
     *
     * @param cipher The symmetric cipher to use for encrypting and decrypting data.
     */
    public void setCipher(SymmetricCipher cipher) {
        this.cipher = cipher;
    }

    /**
     * Returns the symmetric cipher to use for encrypting and decrypting data.
     *
     * @return The symmetric cipher to use for encrypting and decrypting data,
     * may be <code>null</code>.
     */
    public SymmetricCipher getCipher() {
        return cipher;
    }

    /**
     * Returns the configured resource reader.
     *
     * @return the <code>ResourceReader</code>. Creates one if not defined.
     */
    public ResourceReader getResourceReader() {
        // Created lazily so an injected reader takes precedence and a default exists when none was
        // set.
        if (resourceReader == null) {
            resourceReader = new ResourceReaderImpl();
        }

        return resourceReader;
    }

    /**
     * Set the configured resource reader.
     *
     * @param resourceReader the <code>ResourceReader</code>.
     */
    public void setResourceReader(ResourceReader resourceReader) {
        this.resourceReader = resourceReader;
    }
}
