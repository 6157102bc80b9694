/*
 * Maps each scheduling frequency to a plural unit label for display. Every constant overrides
 * getFormattedName with its own label. The base version returning an empty string serves any
 * constant without one. toString and getName return the constant name, such as EVERY_15_SECOND,
 * not the label. Code needing the text shown to users must call getFormattedName.
 */
package com.mitebex.apex.model.time;

/** Enumeration that maps to frequency type to text. */
public enum ScheduleFrequency
{
    YEARLY
    {
        @Override
        public String getFormattedName()
        {
            return "Year(s)";
        }
    },
    MONTHLY
    {
        @Override
        public String getFormattedName()
        {
            return "Month(s)";
        }
    },
    WEEKLY
    {
        @Override
        public String getFormattedName()
        {
            return "Week(s)";
        }
    },
    DAILY
    {
        @Override
        public String getFormattedName()
        {
            return "Day(s)";
        }
    },
    HOURLY
    {
        @Override
        public String getFormattedName()
        {
            return "Hour(s)";
        }
    },
    EVERY_MINUTE
    {
        @Override
        public String getFormattedName()
        {
            return "Minute(s)";
        }
    },
    EVERY_15_SECOND
    {
        @Override
        public String getFormattedName()
        {
            return "15 seconds(s)";
        }
    },
    ONETIME
    {
        @Override
        public String getFormattedName()
        {
            return "One Time";
        }
    };
    
    /**
     * The fallback label for a constant that does not override it. None of the eight listed
     * constants reach it.
     */
    public String getFormattedName()
    {
        return "";
    }
    
    /**
     * Simply returns name.
     * 
     * @return item name for element.
     */
    public String toString()
    {
        return getName();
    }
    
    /**
     * Get item name for element.
     * 
     * @return item name.
     */
    public String getName()
    {
        return name();
    }
}
