/*
 * Pairs a scenario predicate with one predicate list value and exposes that list value's predicate
 * and value as if they were its own. The getters and setters for predicate and value forward to
 * the held PredicateListValue, so it must be set before they are called, either through the
 * two-argument constructor or through setPredicateListValue. Ordering uses the value text without
 * regard to case. An id and a last-update date are kept as plain fields with no rules attached.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateListValue;

import java.util.Date;

/**
 * Class to hold values from predicates which have lists of values.
 */
public class ScenarioPredicateListValueImpl extends AlarmPointObject implements
        ScenarioPredicateListValue {

    private static final long serialVersionUID = 1L;
    private ScenarioPredicate scenarioPredicate;
    private PredicateListValue predicateListValue;
    /**
     * No constructor sets id or lastUpdate, so they stay 0 and null until their setters are
     * called.
     */
    private long id;
    private Date lastUpdate;

    public ScenarioPredicateListValueImpl(ScenarioPredicate scenarioPredicate,
            PredicateListValue predicateListValue) {
        setScenarioPredicate(scenarioPredicate);
        setPredicateListValue(predicateListValue);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * This constructor leaves both references null, so the forwarding methods below throw
     * NullPointerException until setPredicateListValue has been called.
     */
    public ScenarioPredicateListValueImpl() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.messaging.ScenarioPredicateListValue#
     * getScenarioPredicate()
     */
    public ScenarioPredicate getScenarioPredicate() {
        return scenarioPredicate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.messaging.ScenarioPredicateListValue#
     * setScenarioPredicate
     * (com.mitebex.apex.model.messaging.ScenarioPredicate)
     */
    public void setScenarioPredicate(ScenarioPredicate scenarioPredicate) {
        this.scenarioPredicate = scenarioPredicate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.messaging.ScenarioPredicateListValue#
     * getPredicateListValue()
     */
    public PredicateListValue getPredicateListValue() {
        return predicateListValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.messaging.ScenarioPredicateListValue#
     * setPredicateListValue (com.mitebex.apex.model.PredicateListValue)
     */
    public void setPredicateListValue(PredicateListValue predicateListValue) {
        this.predicateListValue = predicateListValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioPredicateListValue#getPredicate
     * ()
     */
    public Predicate getPredicate() {
        return getPredicateListValue().getPredicate();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioPredicateListValue#getValue()
     */
    public String getValue() {
        return getPredicateListValue().getValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.messaging.ScenarioPredicateListValue#
     * setPredicate(com.mitebex.apex.model.Predicate)
     */
    public void setPredicate(Predicate predicate) {
        // This writes into the held PredicateListValue, not into this object, so any other holder
        // of that same instance sees the new predicate too; setValue works the same way.
        getPredicateListValue().setPredicate(predicate);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioPredicateListValue#setValue
     * (java.lang.String)
     */
    public void setValue(String value) {
        getPredicateListValue().setValue(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioPredicateListValue#compareTo
     * (com.mitebex.apex.model.PredicateListValue)
     */
    public int compareTo(PredicateListValue o) {
        // Compares the value text ignoring case, so "apple" against "Banana" gives a negative
        // result and "abc" against "ABC" gives zero; both values must be non-null.
        return getValue().compareToIgnoreCase(o.getValue());
    }

}
