package com.mitebex.apex.model;

import com.mitebex.foundation.log.LogProxy;

import java.util.Comparator;

/**
 * Defines a named key-value constant belonging to
 * an {@link EventDomain}.
 */
public class EventDomainConstantImpl
    extends AlarmPointAuditableModelObject
    implements EventDomainConstant
{
    private static final long serialVersionUID = 2752180055216968296L;

    /** Name */
    private String name;

    /** Value */
    private String value;

    /** Description */
    private String description;

    /** Event Domain */
    private EventDomain eventDomain;

    /** {@inheritDoc} */
    @Override
    public String getName()
    {
        return this.name;
    }

    /** {@inheritDoc} */
    @Override
    public void setName(String name)
    {
        // Name is limited to 100 characters; value and description are limited to 4000.
        this.checkLength("Name", name, null, 100);
        this.name = name;
    }

    /** {@inheritDoc} */
    @Override
    public String getValue()
    {
        return this.value;
    }

    /** {@inheritDoc} */
    @Override
    public void setValue(String value)
    {
        this.checkLength("Value", value, null, 4000);
        this.value = value;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription()
    {
        return this.description;
    }

    /** {@inheritDoc} */
    @Override
    public void setDescription(String description)
    {
        this.checkLength("Description", description, null, 4000);
        this.description = description;
    }

    /** {@inheritDoc} */
    @Override
    public EventDomain getEventDomain()
    {
        return this.eventDomain;
    }

    /** {@inheritDoc}
     * @param eventDomain */
    @Override
    public void setEventDomain(EventDomain eventDomain)
    {
        this.eventDomain = eventDomain;
    }

    /**
     * Get a Comparator for sorting a list of {@link EventDomainConstant}
     * using the Name property.
     * @return
     */
    public static Comparator<EventDomainConstant> getDefaultComparator()
    {
        return new DefaultComparator();
    }

    /**
     * Implementation class for {@link #getDefaultComparator()}.
     */
    public static class DefaultComparator
        implements Comparator<EventDomainConstant>
    {

        /**
         * Formats the log message used for invalid arguments.
         */
        static LogProxy proxy =
            new LogProxy(EventDomainConstantImpl.class);
        
        /** {@inheritDoc} */
        @Override
        public int compare(EventDomainConstant constant1, EventDomainConstant constant2)
        {
            // Null arguments throw ClassCastException rather than NullPointerException. A null
            // name still throws NullPointerException at the compare call.
            if (constant1 == null || constant2 == null)
            {
                // The exception message is built through the LogProxy.
                throw new ClassCastException(proxy.format(LogMessages.INVALID_ED));
            }
            // Case-insensitive, so "Abc" and "abc" sort as equal.
            return constant1.getName().compareToIgnoreCase(constant2.getName());
        }
    }

    /**
     * Get a Comparator for sorting a list of {@link EventDomainConstant}
     * using the Value property.
     * @return
     */
    public static Comparator<EventDomainConstant> getValueComparator()
    {
        return new ValueComparator();
    }

    /**
     * Implementation class for {@link #getValueComparator()}.
     */
    public static class ValueComparator
        implements Comparator<EventDomainConstant>
    {
        /**
         * Formats the log message used for invalid arguments.
         */
        static LogProxy proxy =
            new LogProxy(EventDomainConstantImpl.class);

        @Override
        public int compare(EventDomainConstant constant1, EventDomainConstant constant2)
        {
            if (constant1 == null || constant2 == null)
            {
                throw new ClassCastException(proxy.format(LogMessages.INVALID_ED));
            }
            // A null value throws NullPointerException here.
            return constant1.getValue().compareToIgnoreCase(constant2.getValue());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        return EventDomainConstantImpl.class;
    }

}
