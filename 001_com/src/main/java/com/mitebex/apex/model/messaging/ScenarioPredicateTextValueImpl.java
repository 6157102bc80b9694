/*
 * Stores a scenario predicate together with its free-text value as a model object, with no checks
 * on either field.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;

public class ScenarioPredicateTextValueImpl extends AlarmPointModelObject
        implements ScenarioPredicateTextValue {
    private static final long serialVersionUID = -3113043163018631372L;

    private ScenarioPredicate scenarioPredicate;
    private String textValue;

    public ScenarioPredicateTextValueImpl() {
        super();
    }

    /**
     * Both fields go through their setters, which accept anything, so a null predicate or null
     * text is stored as given.
     */
    public ScenarioPredicateTextValueImpl(ScenarioPredicate scenarioPredicate,
            String value) {
        super();
        setScenarioPredicate(scenarioPredicate);
        setTextValue(value);
    }

    @Override
    public ScenarioPredicate getScenarioPredicate() {
        return scenarioPredicate;
    }

    @Override
    public void setScenarioPredicate(ScenarioPredicate scenarioPredicate) {
        this.scenarioPredicate = scenarioPredicate;
    }

    @Override
    public String getTextValue() {
        return textValue;
    }

    @Override
    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    /**
     * Reports this concrete class to the AlarmPointModelObject base class, which declares the
     * method.
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ScenarioPredicateTextValueImpl.class;
    }
}
