/*
 * Holds the string values, the operator and the owning subscription of one subscription predicate,
 * and leaves the display name to subclasses. Every value reader goes through getValues, which
 * replaces a null collection with an empty HashSet, so getValue, hasEmptyValues and booleanValues
 * never see null. getValue takes the first element in the collection's iteration order, and the
 * boolean readers parse values with Boolean.parseBoolean.
 */
package com.mitebex.apex.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Abstract implementation of SubscriptionPredicateValue.
 */
public abstract class AbstractSubscriptionPredicateValueImpl extends AlarmPointModelObject
             implements SubscriptionPredicateValue, AuditableModelObject
{
    private static final long serialVersionUID = 3723332374202578835L;

    /**
     * This may be null after construction or setValues until getValues first runs; the setters
     * store the reference passed in, not a copy.
     */
    private Collection<String> values;
    private PredicateOperatorType operatorType;
    private Long webUpdated;
    private Subscription subscription;
    private Collection<String> upperValues;

    public AbstractSubscriptionPredicateValueImpl()
    {
        super();
    }

    public AbstractSubscriptionPredicateValueImpl(Collection<String> values)
    {
        this.values = values;
    }

    /** 
     * {@inheritDoc}
     */
    public void setValues(Collection<String> values)
    {
        this.values = values;
    }

    /** 
     * {@inheritDoc}
     */
    public Collection<String> getValues()
    {
        // The empty set is stored through setValues, so later calls return the same instance and
        // anything added to it persists.
        if (this.values == null)
        {
            setValues(new HashSet<String>());
        }
        return this.values;
    }

    /** 
     * {@inheritDoc}
     */
    public String getValue()
    {
        if (getValues().isEmpty())
        {
            return "";
        }
        // With several values, the result is whichever element the collection iterates first; for
        // a HashSet, that order does not follow insertion.
        return (String) getValues().toArray()[0];
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasEmptyValues()
    {
        return getValues().isEmpty();
    }

    /** 
     * {@inheritDoc}
     */
    public PredicateOperatorType getOperatorType()
    {
        return this.operatorType;
    }

    /** 
     * {@inheritDoc}
     */
    public void setOperatorType(PredicateOperatorType operatorType)
    {
        this.operatorType = operatorType;
    }

    /** 
     * {@inheritDoc}
     */
    public void setOperatorType(String operatorType)
    {
        // Converts the name with PredicateOperatorType.valueOf and stores the result through the
        // typed setter.
        setOperatorType(PredicateOperatorType.valueOf(operatorType));
    }

    /** 
     * {@inheritDoc}
     */
    public boolean booleanValue()
    {
        return booleanValue(getValue());
    }

    /** 
     * Converts a String value to a boolean.
     *
     * @param strValue value to be converted
     *
     * @return boolean that corresponded to the non-null String value
     */
    private boolean booleanValue(String strValue)
    {
        // parseBoolean returns true only for "true" in any case, so "" from an empty collection,
        // "yes" and "1" all give false.
        return Boolean.parseBoolean(strValue);
    }

    /** 
     * {@inheritDoc}
     */
    public Collection<Boolean> booleanValues()
    {
        // Produces one Boolean per stored value in iteration order; an empty collection gives an
        // empty list.
        Collection<Boolean> boolValues = new ArrayList<Boolean>();

        for (String strValue : getValues())
        {
            boolValues.add(booleanValue(strValue));
        }
        return boolValues;
    }

    /**
     * {@inheritDoc}
     */
    public Long getWebUpdated()
    {
        return webUpdated;
    }

    /**
     * {@inheritDoc}
     */
    public void setWebUpdated(Long webUpdated)
    {
        this.webUpdated = webUpdated;
    }

    /**
     * {@inheritDoc}
     */
    public Subscription getSubscription()
    {
        return subscription;
    }

    /**
     * {@inheritDoc}
     */
    public void setSubscription(Subscription subscription)
    {
        this.subscription = subscription;
    }

    @Override
    public abstract String getDisplayName();

}
