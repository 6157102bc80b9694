package com.quabelor.epic.serialization;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Represents the <code>Manifest</code> file.
 */
public class Manifest extends Properties
{
    private static final long serialVersionUID = 1L;
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(Manifest.class);

    public static final String MANIFEST_FILE = "manifest.xml";

    /**
     * Contains supported data versions.
     */
    public enum Version
    {
        // When adding a new version, append the version metadata as below.
        V_1_0(1.0f),
        /**
         * Entries are compared through their float value in isNewerThan, so each new constant
         * needs a value above every earlier one for ordering to hold.
         */
        V_1_1(1.1f),
        V_1_2(1.2f),
        V_1_3(1.3f),
        ;

        private final float value;

        /**
         * Only the exact strings "1.0" to "1.3" map to a constant; any other text goes to
         * Enum.valueOf, which throws IllegalArgumentException unless it is a constant name such as
         * "V_1_2", and a null argument throws NullPointerException from the switch.
         */
        public static Version getVersionFromString(String versionAsString)
        {
            // The getVersionFromString function is intentionally not using the version's float value since
            // version 1.1 as a float is not equivalent to 1.10 NOR 1.1+.
            switch (versionAsString)
            {
                case "1.0":
                    return V_1_0;
                case "1.1":
                    return V_1_1;
                case "1.2":
                    return V_1_2;
                case "1.3":
                    return V_1_3;

                default:
                    // Using the built-in valueOf functionality to get the exception thrown by the Enum classes
                    // as this function is expecting only the versioning references above and nothing more.
                    return valueOf(versionAsString);
            }
        }
        
        /**
         * Ordering comes from the float field, not the ordinal, so V_1_3.isNewerThan(V_1_1) is
         * true and a version is never newer than itself.
         */
        public boolean isNewerThan(Version version)
        {
            return this.value > version.value;
        }

        Version(float value)
        {
            this.value = value;
        }

    }

    /**
     * Enumeration whose members' string representations are in lowercase. See {@link #toString()}. This is to make the members case insensitive; ie.
     * the case that is used in writing the manifest file does not have an impact.
     */
    public enum Property
    {
        // When adding a new property, append the corresponding metadata as below.
        JOB_ID("jobId"),
        VERSION("autoDataSyncVersion"),
        MIRROR("mirror"),
        DEVICE_NAMES_TO_IGNORE("deviceNamesToIgnore"),
        CLOUD_SYNC_OWNERSHIP("cloudSyncObjectOwnership"),
        IGNORE_ORDER_AND_DELAY("ignoreDeviceOrderAndDelay"),
        FORCE_PASSWORD_RESET("forceNewPasswordReset"),
        DEFAULT_SUPERVISOR("defaultSupervisor"),
        ;
        
        private final String property;
        
        private Property(final String property)
        {
            // Stored names are lowercased, for example "jobId" becomes "jobid", matching the keys
            // that getProperty, setProperty and loadFromXML produce.
            this.property = property.toLowerCase();
        }
        
        @Override
        public String toString()
        {
            return property;
        }
    }

    public Manifest()
    {
    }
    
    public Manifest(final Map<String, Object> map)
    {
        for (Map.Entry<String, Object> e : map.entrySet())
        {
            // A null map value throws NullPointerException here; keys are lowercased by the
            // overridden setProperty.
            setProperty(e.getKey(), e.getValue().toString());
        }
    }

    /**
     * The whole input is copied into the pipe before anything reads from it, so a manifest larger
     * than the pipe buffer (1024 bytes by default) blocks this thread on write; the caller still
     * owns and must close the given stream.
     */
    public Manifest(final InputStream is) throws IOException
    {
        LOGGER.debug("Parsing manifest file");
        
        // Create a pipe to filter the input stream when reading from XML file only.
        PipedOutputStream pos = new PipedOutputStream();
        PipedInputStream pis = new PipedInputStream(pos);
        
        // Copy stream to output stream to be filtered.
        byte[] b = new byte[1000];
        int count;
        while ((count = is.read(b, 0, 1000)) != -1) 
        {
            pos.write(b, 0, count);
        }
        pos.close();
        
        // Load properties and close streams.
        loadFromXML(pis);
        pis.close();
    }

    public Version getVersion()
    {
        // Return the Version enum, the input string is the data version provided within
        // the manifest file's properties.
        return Version.getVersionFromString(getProperty(Property.VERSION.toString()));
    }

    public Set<String> getDeviceNamesToIgnore()
    {
        final String deviceNamesAsString = getProperty(Property.DEVICE_NAMES_TO_IGNORE.toString());
        final String propertyDelimiter = "\\|";
        final Set<String> deviceNamesToIgnore = new HashSet<>();
        if (deviceNamesAsString != null)
        {
            // The delimiter is a regex, so the pipe is escaped; "a|b|a" yields {"a", "b"}, and an
            // empty value yields a set holding one empty string.
            final String[] deviceNamesArray = deviceNamesAsString.split(propertyDelimiter);
            Collections.addAll(deviceNamesToIgnore, deviceNamesArray);
        }
        return deviceNamesToIgnore;
    }
    
    public boolean ignoreOrderAndDelay()
    {
        final String ignoreOrderAndDelayValue = getProperty(Property.IGNORE_ORDER_AND_DELAY.toString());
        
        return "Y".equalsIgnoreCase(ignoreOrderAndDelayValue);
    }
    
    public String getDefaultSupervisor()
    {
        return getProperty(Property.DEFAULT_SUPERVISOR.toString());
    }
    
    public boolean isMirrorMode()
    {
        // containsKey needs the lowercased key, which Property.toString supplies, because
        // containsKey is not overridden.
        return containsKey(Property.MIRROR.toString()) && getProperty(Property.MIRROR.toString()).equalsIgnoreCase("Y");
    }
    
    @Override
    public String getProperty(String key)  
    {
        // Every key is lowercased, so "JobId" and "jobid" address the same entry; a null key
        // throws NullPointerException.
        return super.getProperty(key.toLowerCase());
    }

    @Override
    public Object setProperty(String key, String value)
    {
        return super.setProperty(key.toLowerCase(), value);
    }
    
    @Override
    public void loadFromXML(InputStream in) throws IOException
    {
        // When reading XML properties, make all XML case insensitive.
        super.loadFromXML(new FilterInputStream(in)
        {
            // Only the single-byte read is overridden; a bulk read on this stream bypasses the
            // lowercasing. A declaration such as <!DOCTYPE ...>, which storeToXML writes, is
            // passed unchanged, since the XML parser takes it only in uppercase.
            private boolean inDeclaration;

            @Override
            public int read() throws IOException
            {
                int b = super.read();
                if (b == -1)
                {
                    return -1;
                }
                inDeclaration = b == '!' || (inDeclaration && b != '>');
                if (inDeclaration)
                {
                    return b;
                }
                char c = (char) b;
                c = Character.toLowerCase(c);
                return c;
            }
        });
    }

    // Prevent clients from calling these methods, yet keep parent class implementation in place.
    
    @Override
    public void load(InputStream inStream) throws IOException
    {
        throw new IOException("Manifest.class does not support adding properties via this method");
    }
    
    @Override
    public void load(Reader reader) throws IOException
    {
        throw new IOException("Manifest.class does not support adding properties via this method");
    }

    /**
     * Store the Manifest object into an XML string.
     *
     * @return an String object containing the data.
     * @throws IOException if an I/O error occurs.
     */
    String getManifestAsString() throws IOException 
    {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
        {
            // storeToXML writes UTF-8 by default, matching the decoding here.
            storeToXML(outputStream, null);
            return outputStream.toString("UTF-8");
        }
    }

}
