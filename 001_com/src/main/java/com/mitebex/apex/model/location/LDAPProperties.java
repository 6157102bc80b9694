/*
 * Loads the LDAP settings shared by the whole server from the classpath file ldap.properties and
 * keeps them in one lazily created instance. On the first call, getInstance reads the file through
 * openProperties and copies each key that is present into a field. openProperties first tries to
 * read the file as plain text. If the plain text lacks the required keys, it reads the file again
 * through the triple-DES helper. Values that are missing stay null, and queryDN stays false. The
 * timeouts are kept as strings and parsed by their getters, which fall back to 60000 ms.
 */
package com.mitebex.apex.model.location;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.UniversalTripleDES;

import java.io.InputStream;
import java.util.Properties;

/**
 * Read in the property file for LDAP connection. These properties are very persistent and can not easily be updated on a deployed server.
 */

public class LDAPProperties
{
    /**
     * Default connect timeout in milliseconds, used when the file omits it or its value does not
     * parse.
     */
    private static final String CONNECT_TIMEOUT = "60000";

    /**
     * Default socket read timeout in milliseconds. It is also used as the time limit for the user
     * bind.
     */
    private static final String SO_TIMEOUT = "60000";

    public static final String LDAP_PROPERTY_FILE = "ldap.properties";

    public static final String LDAP_PROPERTY_BASE = "base";

    public static final String LDAP_PROPERTY_QUERYDN = "queryDN";

    public static final String LDAP_PROPERTY_FILTER_PREFIX = "filterPrefix";

    public static final String LDAP_PROPERTY_SEARCH_FILTER = "userSearchFilter";

    public static final String LDAP_PROPERTY_BINDDN = "bindDN";

    public static final String LDAP_PROPERTY_PASSWORD = "password";

    public static final String LDAP_PROPERTY_CONNECT_TIMEOUT = "connectTimeout";

    public static final String LDAP_PROPERTY_SO_TIMEOUT = "soTimeout";

    public static final FormattedLogging logger = FormattedLogging.getLogger(LDAPProperties.class);

    // The single instance
    private static LDAPProperties instance = null;

    // the query DN boolean
    private boolean queryDN;

    // base for DN queries
    private String base;

    // filter prefix
    private String filterPrefix;

    // user search filter
    private String userSearchFilter;

    // bind DN
    private String bindDN;

    // password
    private String password;

    // connect timeout
    private String connectTimeout;

    // socket timeout
    private String soTimeout;

    protected LDAPProperties()
    {
    }

    public static LDAPProperties getInstance()
    {
        if (LDAPProperties.instance == null)
        {
            // The instance is stored before the file is read, so if loading fails the instance
            // keeps its defaults and later calls do not try to load the file again.
            LDAPProperties.instance = new LDAPProperties();
            Properties p = openProperties();
            if (p != null)
            {
                // The flag becomes true only for "true" in any letter case, such as "TRUE". Any
                // other value, including "yes", leaves it false.
                if (p.containsKey(LDAP_PROPERTY_QUERYDN) && p.getProperty(LDAP_PROPERTY_QUERYDN).compareToIgnoreCase("true") == 0)
                {
                    LDAPProperties.instance.queryDN = true;
                }
                if (p.containsKey(LDAP_PROPERTY_BASE))
                {
                    LDAPProperties.instance.base = p.getProperty(LDAP_PROPERTY_BASE);
                }
                if (p.containsKey(LDAP_PROPERTY_FILTER_PREFIX))
                {
                    LDAPProperties.instance.filterPrefix = p.getProperty(LDAP_PROPERTY_FILTER_PREFIX);
                }
                if (p.containsKey(LDAP_PROPERTY_SEARCH_FILTER))
                {
                    LDAPProperties.instance.userSearchFilter = p.getProperty(LDAP_PROPERTY_SEARCH_FILTER);
                }
                if (p.containsKey(LDAP_PROPERTY_BINDDN))
                {
                    LDAPProperties.instance.bindDN = p.getProperty(LDAP_PROPERTY_BINDDN);
                }
                if (p.containsKey(LDAP_PROPERTY_PASSWORD))
                {
                    LDAPProperties.instance.password = p.getProperty(LDAP_PROPERTY_PASSWORD);
                }
                if (p.containsKey(LDAP_PROPERTY_CONNECT_TIMEOUT))
                {
                    LDAPProperties.instance.connectTimeout = p.getProperty(LDAP_PROPERTY_CONNECT_TIMEOUT);
                }
                else
                {
                    // A file without connectTimeout gets "60000" here. When the file cannot be
                    // loaded at all, this field stays null and getConnectTimeout falls back to the
                    // same value.
                    LDAPProperties.instance.connectTimeout = CONNECT_TIMEOUT;
                }
                if (p.containsKey(LDAP_PROPERTY_SO_TIMEOUT))
                {
                    LDAPProperties.instance.soTimeout = p.getProperty(LDAP_PROPERTY_SO_TIMEOUT);
                }
                else
                {
                    LDAPProperties.instance.soTimeout = SO_TIMEOUT;
                }
            }
            else
            {
                logger.debug("LDAP Properties - unable to load the " + LDAP_PROPERTY_FILE + " file.");
            }
        }
        return LDAPProperties.instance;
    }

    /**
     * Returns null when the file is absent or when neither reading succeeds.
     */
    private static Properties openProperties()
    {
        Properties lDecrypted = null;
        // try to obtain the properties as plain text (unencrypted)
        lDecrypted = loadPropertiesAsPlaintext(LDAP_PROPERTY_FILE);

        // make sure that the ldap.properties contains the required elements
        if (lDecrypted != null && lDecrypted.containsKey(LDAP_PROPERTY_QUERYDN) && lDecrypted.containsKey(LDAP_PROPERTY_BASE)
                && (lDecrypted.containsKey(LDAP_PROPERTY_FILTER_PREFIX) || lDecrypted.containsKey(LDAP_PROPERTY_SEARCH_FILTER)))
        {
            return lDecrypted;
        }
        // attempt to decrypt
        lDecrypted = null;
        try
        {
            // This stream is opened only to check that the file exists. The decryptor loads the
            // file again by name.
            InputStream lEncrypted = LDAPProperties.class.getClassLoader().getResourceAsStream(LDAP_PROPERTY_FILE);
            if (lEncrypted != null)
            {
                UniversalTripleDES lDES = new UniversalTripleDES();
                lDES.loadKey();
                lDecrypted = lDES.loadProperties(LDAP_PROPERTY_FILE);
            }
        }
        catch (Exception e)
        {
            lDecrypted = null;
        }
        return lDecrypted;
    }

    /**
     * Attempt to load a properties file that is NOT encrypted. If it is, it will not be loaded properly.
     * 
     * @param pPropertiesName
     *            Name of the properties file to load
     * @return plain text properties
     */
    private static Properties loadPropertiesAsPlaintext(final String pPropertiesName)
    {
        Properties lPlainText = null;
        try
        {
            InputStream lEncrypted = LDAPProperties.class.getClassLoader().getResourceAsStream(pPropertiesName);
            if (lEncrypted != null)
            {
                lPlainText = new Properties();
                lPlainText.load(lEncrypted);
            }
        }
        catch (Exception e)
        {
            lPlainText = null;
        }
        return lPlainText;
    }

    public boolean getQueryDN()
    {
        return this.queryDN;
    }

    public String getBase()
    {
        return this.base;
    }

    public String getFilterPrefix()
    {
        return this.filterPrefix;
    }

    public String getUserSearchFilter()
    {
        return this.userSearchFilter;
    }

    public String getBindDN()
    {
        return this.bindDN;
    }

    public String getPassword()
    {
        return this.password;
    }
    
    /**
     * Parses the stored string. For example, "30000" gives 30000, while null or "abc" throws
     * inside the try and gives 60000 instead.
     */
    public int getSoTimeout()
    {
        try
        {
            return Integer.valueOf(this.soTimeout);
        }
        catch (Exception ex)
        {
            // nothing, go to default
        }
        return Integer.valueOf(SO_TIMEOUT);
    }
    
    /**
     * Same parsing and fallback as getSoTimeout, applied to the connect timeout.
     */
    public int getConnectTimeout()
    {
        try
        {
            return Integer.valueOf(this.connectTimeout);
        }
        catch (Exception ex)
        {
            // nothing, go to default
        }
        return Integer.valueOf(CONNECT_TIMEOUT);
    }
}
