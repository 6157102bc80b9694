package com.mitebex.apex.model;

import java.util.Collection;

/**
 * A subscription condition made of an operator and a collection of string values.
 */
public interface SubscriptionPredicateValue {
    long getId();

    void setId(long id);

    void setValues(Collection<String> values);

    Collection<String> getValues();

    String getValue();

    boolean hasEmptyValues();

    PredicateOperatorType getOperatorType();

    void setOperatorType(PredicateOperatorType operatorType);

    /**
     * Overload that takes the operator by name rather than as the enum value.
     */
    void setOperatorType(String operatorType);

    boolean booleanValue();

    Collection<Boolean> booleanValues();

    Subscription getSubscription();

    void setSubscription(Subscription subscription);

    /**
     * Get a string that names the predicate value type (i.e. either device
     * property or event property) without extraneous syntax (i.e. curly & square
     * brackets).
     *
     * @return
     *         A (unparenthesized) display name for the predicate value.
     */
    String getDisplayName();
}
