/*
 * Defines the command-line flags a data synchronizer accepts, each with a short letter and a
 * description. isType matches a raw argument to a flag, and isValid checks that flag's parameter.
 */
package com.mitebex.apex.datasynchronizer;

import java.net.URL;

/**
 * Usage Constants for Data Synchronizers
 */
public enum DataSynchronizerFlag
{
    INVALID_FLAG("", "INVALID Flag"),

    PROPERTIES_FILE("P", "Properties file")
    {
        @Override
        public boolean isValid(String parameter)
        {
            // A parameter without a scheme separator is looked up as a classpath resource; a null
            // parameter throws NullPointerException.
            if (!parameter.contains("://"))
            {
                return getClass().getClassLoader().getResource(parameter) != null;
            }

            try
            {
                // Opening and closing the stream proves the URL is reachable; any failure,
                // including a malformed URL, gives false.
                new URL(parameter).openStream().close();
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }
    },
    CONFIG_FILE_FLAG("f", "Path to Configuration File") {
      @Override
      public boolean isValid(String parameter) { return true; }
    },
    COMPANY_NAME_FLAG("c", "Name of the company to synchronize")
    {
        @Override
        public boolean isValid(String parameter)
        {
            return true;
        }
    };

    private String flag;
    private String description;

    private DataSynchronizerFlag(
        String flag,
        String description)
    {
        this.flag = flag;
        this.description = description;
    }

    public boolean isValid(String parameter)
    {
        // INVALID_FLAG keeps this default, so it rejects every parameter.
        return false;
    }

    public String getFlag()
    {
        return flag;
    }

    public boolean isType(String flag)
    {
        // Every dash is removed and case is ignored, so "--C", "-c" and "c" all match
        // COMPANY_NAME_FLAG, while "-" matches INVALID_FLAG.
        String cleanFlag = flag.replaceAll("-", "");

        return cleanFlag.equalsIgnoreCase(this.flag);
    }

    public String getDescription()
    {
        return description;
    }
}
