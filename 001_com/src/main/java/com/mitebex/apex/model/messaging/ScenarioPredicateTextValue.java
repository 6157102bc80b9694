/*
 * Contract for pairing a scenario predicate with a single free-text value, read and written
 * through paired accessors.
 */
package com.mitebex.apex.model.messaging;

public interface ScenarioPredicateTextValue {

    public abstract ScenarioPredicate getScenarioPredicate();

    public abstract void setScenarioPredicate(ScenarioPredicate scenarioPredicate);

    public abstract String getTextValue();

    public abstract void setTextValue(String textValue);

}
