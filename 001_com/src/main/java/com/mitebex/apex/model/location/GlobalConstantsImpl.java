package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.model.time.LogMessages;
import com.mitebex.foundation.log.LogProxy;

import java.util.Comparator;

/**
 * Implementation of the Global Constants interface.
 */
@Deprecated
public class GlobalConstantsImpl extends AlarmPointAuditableModelObject implements GlobalConstants
{
    /**
     * The Serial Version UID for Serialization
     */
    private static final long serialVersionUID = -4534426824546870587L;

    /**
     * The name of the constant
     */
    private String name;

    /**
     * The value of the constant
     */
    private String value;

    /**
     * The Description
     */
    private String description;

    /**
     * The Empty Constructor
     */
    public GlobalConstantsImpl()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mitebex.apex.model.location.GlobalConstants#getName()
     */
    public String getName()
    {

        return name;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mitebex.apex.model.location.GlobalConstants#setName(java.lang.String)
     */
    public void setName(final String name)
    {


        // Names longer than 100 characters are rejected before the field is changed, so a failed
        // check leaves the old name.
        checkLength("Name", name, null, 100);

        this.name = name;

    }

    /*
     * (non-Javadoc)
     * @see
     * com.mitebex.apex.model.location.GlobalConstants#getValue()
     */
    public String getValue()
    {

        return value;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mitebex.apex.model.location.GlobalConstants#setValue(java.lang.String)
     */
    public void setValue(final String value)
    {


        // Value and description both allow up to 4000 characters; the check runs before
        // assignment.
        checkLength("Value", value, null, 4000);

        this.value = value;

    }


    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.ModelObject#getModelClass()
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        return GlobalConstantsImpl.class;
    }

    /**
     * Return the Description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(final String description)
    {

        checkLength("Description", description, null, 4000);

        this.description = description;

    }

    /**
     * @return the default comparator
     */
    public static Comparator<GlobalConstants> getDefaultComparator()
    {
        return new DefaultComparator();
    }

    /**
     * Default comparator
     */
    public static class DefaultComparator implements Comparator<GlobalConstants>
    {
        /**
         * The log proxy is keyed to another class's comparator; only the message lookup uses it.
         */
        static LogProxy proxy = new LogProxy(GroupImpl.DefaultCoverageComparator.class);

        /**
         * Compare to instances by name
         * 
         * @param obj1 first object
         * @param obj2 second object
         */
        public int compare(final GlobalConstants obj1, final GlobalConstants obj2)
        {
            // A null on either side is reported as a ClassCastException rather than ordered first
            // or last; a non-null object with a null name still fails inside compareToIgnoreCase.
            if (obj1 != null && obj2 != null)
            {
                // Ordering ignores case, so "Foo" and "foo" compare equal; a sorted set built with
                // this comparator keeps only one of them.
                return obj1.getName().compareToIgnoreCase(obj2.getName());
            }
            else
            {
                throw new ClassCastException(proxy
                    .format(LogMessages.INVALID_COMP_GRP));
            }
        }
    }

    /**
     * @return the constant value comparator
     */
    public static Comparator<GlobalConstants> getValueComparator()
    {
        return new ValueComparator();
    }

    /**
     * Value Comparator
     */
    public static class ValueComparator implements Comparator<GlobalConstants>
    {
        /**
         * Compare to instances by value
         * 
         * @param obj1 first object
         * @param obj2 second object
         */
        public int compare(final GlobalConstants obj1, final GlobalConstants obj2)
        {
            // Unlike the default comparator, there is no null check: a null object or null value
            // fails inside the comparison.
            return obj1.getValue().compareToIgnoreCase(obj2.getValue());
        }
    }
}
