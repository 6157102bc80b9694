package com.quabelor.epic.util;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.AES;
import com.mitebex.foundation.security.SymmetricCipherException;
import com.mitebex.foundation.security.TamperedOrInvalidException;
import com.mitebex.foundation.security.UniversalTripleDES;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

public class PropertiesLoader {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(PropertiesLoader.class);

    private PropertiesLoader() {
    }

    /**
     * Loads a properties file, trying several methods to support many scenarios.  <br><br>
     * <p>
     * The file is first read as plain properties. If that yields no valid entries, it is decrypted using AES.
     * If the AES decryption reports the file as tampered or invalid, a warning is logged and the file is
     * decrypted using 3DES instead.
     *
     * @param configFileName name of the resource or file to load
     * @return the loaded properties
     * @throws IOException if the file cannot be read, decrypted or contains no valid entries
     */
    public static Properties loadProperties(final String configFileName) throws IOException {
        Properties props = new Properties();

        // Each attempt opens a fresh stream, because the previous one was consumed and closed by
        // try-with-resources.
        try (InputStream in = loadResource(configFileName)) {
            props.load(in);
        }
        // Encrypted content usually still parses as plain properties, yielding junk keys, so
        // success is judged by isValidProperties rather than by load not throwing.
        if (!isValidProperties(props)) {
            /*
             * If we fail to load the properties file in the traditional manner, try to
             * decrypt the file using AES.
             */
            try (InputStream in = loadResource(configFileName)) {
                props = new AES().loadProperties(in);

                if (!isValidProperties(props)) {
                    throw new IOException("Could not read " + configFileName);
                }
            } catch (TamperedOrInvalidException tee) {
                LOGGER.warn("The encrypted file '" + configFileName + "' appears to use an encryption algorithm that has since been updated. " +
                        "Run the APSecureClient utility using the 'migrate' option to re-encrypt this file using the updated algorithm.");
                // Reached only when AES reports the file as tampered or invalid; any other AES
                // cipher failure goes straight to the outer catch and 3DES is not tried.
                try (InputStream in2 = loadResource(configFileName)) {
                    UniversalTripleDES tripleDES = new UniversalTripleDES();
                    tripleDES.initialize();
                    // A new Properties replaces whatever AES returned before the exception, so no
                    // entries from the failed attempt leak into the result.
                    props = new Properties();
                    props.load(tripleDES.load(in2));

                    if (!isValidProperties(props)) {
                        throw new IOException("Could not read " + configFileName);
                    }
                } catch (SymmetricCipherException e) {
                    // Catches only 3DES cipher failures; the IOException thrown at 61 is not a
                    // SymmetricCipherException and passes out unchanged.
                    throw new IOException("Could not read " + configFileName, e);
                }
            } catch (SymmetricCipherException e) {
                throw new IOException("Could not read " + configFileName, e);
            }
        }
        return props;
    }

    public static String getMandatoryProperty(final Properties props, final String name)
            throws IOException {
        // Presence is checked with containsKey, so a key holding an empty value is accepted and
        // returned as an empty string.
        if (props.containsKey(name)) {
            return props.getProperty(name);
        } else {
            throw new IOException("Could not find " + name + " in properties file");
        }
    }

    public static String getTrimmedMandatoryProperty(final Properties props, final String name)
            throws IOException {
        String t = getMandatoryProperty(props, name);
        if (t != null) {
            t = t.trim();
        }
        return t;
    }

    public static String getTrimmedProperty(final Properties props, final String name) {
        String t = props.getProperty(name);
        if (t != null) {
            t = t.trim();
        }
        return t;
    }

    /**
     * Checks whether the properties contain an entry we need, i.e. a key mentioning "jdbc" or "ws_user".
     */
    protected static boolean isValidProperties(Properties properties) {
        // Only String keys with String values are considered; non-String entries are skipped.
        Set<String> propertyNames = properties.stringPropertyNames();
        for (String property : propertyNames) {
            // The match is a case-insensitive substring test, so a key such as "db.JDBC_url" or
            // "remote_WS_USER" counts.
            if (property.toLowerCase().contains("jdbc") || property.toLowerCase().contains("ws_user")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the contents of a resource specified by name as an InputStream.
     * This attempts to load the resource using the ClassLoader for this class
     * first before attempting to load the resource as a File.
     *
     * @param resource resource to be loaded
     * @return a stream over the resource's contents
     * @throws FileNotFoundException if the resource is neither on the classpath nor a readable file
     */
    private static InputStream loadResource(final String resource)
            throws FileNotFoundException {
        // The classpath wins over the filesystem, so a resource with the same name shadows a file
        // at that path.
        InputStream in = PropertiesLoader.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            in = new FileInputStream(resource);
        }

        return in;
    }
}
