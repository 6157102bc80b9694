package com.mitebex.apex.model;

import com.quabelor.reb.client.properties.Property;

/**
 * A predicate value bound to one named property on the subscription.
 */
public interface SubscriptionPropertyValue extends SubscriptionPredicateValue {
    /**
     * Returns the defined base property for this subscription
     * property value.
     *
     * @return
     *         The unique value property that corresponds to the
     *         subscription property value on the modeled subscription.
     *
     * @see #getPropertyName()
     */
    Property getProperty();

    /**
     * Returns the name of the encapsulated property on the subscription.
     *
     * @return
     *         The name of the corresponding property.
     *
     * @see #getProperty()
     */
    String getPropertyName();


    /**
     * Replaces the property but leaves the values and operator as they are.
     */
    void setProperty(Property property);
}
