/*
 * Defines three custom page kinds, each overriding getDescription to return its own static
 * description text. getName and toString both give the constant's declared name, and
 * getFormattedName turns that name into readable capitalised words.
 */
package com.mitebex.apex.model;

/**
 * 
 * This identifies the type of the custom page.
 */
public enum CustomPageType
{
    SUBSCRIPTION
    {
        @Override
        public String getDescription()
        {
            return SUBSCRIPTION_DESCRIPTION;
        }
    }, 
    MESSAGING
    {
        @Override
        public String getDescription()
        {
            return MESSAGING_DESCRIPTION;
        }
    }, 
    GENERIC
    {
        @Override
        public String getDescription()
        {
            return GENERIC_DESCRIPTION;
        }
    };

    protected static String SUBSCRIPTION_DESCRIPTION = "Custom Subscription Page";
    protected static String MESSAGING_DESCRIPTION = "Custom Messaging Page";
    protected static String GENERIC_DESCRIPTION = "Custom Generic Page";

    @Override
    public String toString()
    {
        return getName();
    }

    public String getName()
    {
        return name();
    }

    /**
     * Each constant overrides this, so null comes back only for a constant added without its own
     * override.
     */
    public String getDescription()
    {
        return null;
    }

    public String getFormattedName()
    {
        StringBuffer buffer = new StringBuffer(getName());
        boolean capitalizeNext = false;
        // Starts at index 1, so the first character keeps its uppercase. An underscore becomes a
        // space and upper-cases the following character, and all others are lower-cased, so
        // SUBSCRIPTION gives "Subscription".
        for(int ii = 1; ii < buffer.length(); ii++)
        {
            char current = buffer.charAt(ii);
            if(current == '_')
            {
                buffer.setCharAt(ii, ' ');
                capitalizeNext = true;
            }
            else if(capitalizeNext)
            {
                buffer.setCharAt(ii, Character.toUpperCase(current));
                capitalizeNext = false;
            }
            else
            {
                buffer.setCharAt(ii, Character.toLowerCase(current));
            }
        }
        return buffer.toString();
    }

}
