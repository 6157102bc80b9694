/*
 * Binds one property to a collection of string values and an operator, building on the shared
 * predicate-value base. Constructors either start empty with CONTAINS, hand the values to the
 * base, or copy another property value. The bound property's name drives both the display text and
 * the default ordering.
 */
package com.mitebex.apex.model;

import com.mitebex.foundation.log.LogProxy;
import com.quabelor.reb.client.properties.Property;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SubscriptionPropertyValueImpl extends AbstractSubscriptionPredicateValueImpl implements SubscriptionPropertyValue, AuditableModelObject {

    private static final long serialVersionUID = -1341481650290281243L;

    private Property property;

    public SubscriptionPropertyValueImpl() { /* Default constructor */ }

    public SubscriptionPropertyValueImpl(Collection<String> values) {
        super(values);
    }
    
    /**
     * Starts with an empty, mutable HashSet and the CONTAINS operator, ready for values to be
     * added.
     */
    public SubscriptionPropertyValueImpl(Property property) {
        setProperty(property);
        setValues(new HashSet<String>());
        setOperatorType(PredicateOperatorType.CONTAINS);
    }

    /**
     * The values are copied into a new HashSet, so later edits to either set leave the other
     * alone. The Property and Subscription references are shared, and the id is not copied.
     */
    public SubscriptionPropertyValueImpl(SubscriptionPropertyValue propertyValue) {
        setProperty(propertyValue.getProperty());
        setValues(new HashSet<String>(propertyValue.getValues()));
        setOperatorType(propertyValue.getOperatorType());
        setSubscription(propertyValue.getSubscription());
    }

    public Property getProperty() {
        return property;
    }

    /**
     * Returns null when no property is bound, whereas getDisplayName returns an empty string in
     * that case.
     */
    public String getPropertyName() {
        if (getProperty() != null) {
            return getProperty().getName();
        }
        return null;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return SubscriptionPropertyValueImpl.class;
    }
    
    public List<Object> registerRequired() {
		return createRequiredList(new Object[] {getValues(), getOperatorType(), getProperty()});
    }

    public static Comparator<SubscriptionPropertyValue> getDefaultComparator() {
        return new DefaultPropertyValueComparator();
    }

    public static class DefaultPropertyValueComparator implements Comparator<SubscriptionPropertyValue> {
        /**
         * Orders by property name, ignoring case. Both arguments need a property, because the name
         * is read without a null check; a null argument raises ClassCastException rather than
         * NullPointerException.
         */
        public int compare(SubscriptionPropertyValue prop1, SubscriptionPropertyValue prop2) {
            if (prop1 != null && prop2 != null) {
                return prop1.getProperty().getName().compareToIgnoreCase(prop2.getProperty().getName());
            }

            throw new ClassCastException(new LogProxy(DefaultPropertyValueComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
        }
    }

    public String getDisplayName() {
        String name = "";

        if(property!=null) {
            name = property.getName();
        }

        return name;
    }

}
