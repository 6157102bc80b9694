/*
 * Search criterion that tests a scenario predicate against a CustomValue using a SearchType
 * operator. The field name starts as "predicates", and the caller sets the operator and a value;
 * setPredicateValue fills the generic value as well. matchesValue turns the value into text
 * through getStringValue and passes that text and the operator to CustomValue.matchesValue.
 */
package com.mitebex.apex.model.search;

import com.mitebex.apex.model.CustomValue;

public class ScenarioPredicateSearchCriterionImpl extends SearchCriterionImpl
{
    private static final long serialVersionUID = 1L;

    public static final String SEARCH_FIELD_NAME = "predicates";

    /**
     * Starts at SEARCH_FIELD_NAME, so isEmptyCriteria can only be true after this is set to null
     * and no operator is set.
     */
    private String fieldName = SEARCH_FIELD_NAME;
    private SearchType operator;
    private Object value;
    private String predicateName;
    private String predicateValue;

    public ScenarioPredicateSearchCriterionImpl()
    {
        setSearchCriterionType(SearchCriterionType.SCENARIO_PREDICATE);
    }

    public String getSearchFieldName()
    {
        return fieldName;
    }

    public void setSearchFieldName(String in_fieldName)
    {
        fieldName = in_fieldName;
    }

    public SearchType getOperator()
    {
        return operator;
    }

    public void setOperator(SearchType in_searchType)
    {
        operator = in_searchType;
    }

    public boolean isOfOperator(SearchType in_searchType)
    {
        return getOperator().equals(in_searchType);
    }

    public boolean hasDisplayableOperator()
    {
        return getOperator().isDisplayable();
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue( Object in_value)
    {
        value = in_value;
    }

    public String getStringValue()
    {
        // Boolean operators carry their meaning in the operator itself, so TRUE yields "true" and
        // FALSE yields "false", and the stored value is ignored.
        if (getOperator().isBoolean()) {
            return getOperator().name().toLowerCase();
        }
        return getValue().toString();
    }

    public String getPredicateName()
    {
        return predicateName;
    }

    public void setPredicateName(String predicateName)
    {
        this.predicateName = predicateName;
    }

    public String getPredicateValue()
    {
        return predicateValue;
    }

    public void setPredicateValue(String predicateValue)
    {
        this.predicateValue = predicateValue;
        // Keeps getValue and getStringValue in step with the predicate, so a predicate value "x"
        // with EQUALS is matched as "x".
        this.value = predicateValue;
    }

    public boolean matchesValue(CustomValue customValue)
    {
        SearchType operator = getOperator();
        // This runs before any null check, so a non-boolean operator needs a non-null value even
        // when customValue is null.
        String searchValue = getStringValue();

        if (operator.isBoolean()) {
            // if no customValue exists and search term was false, this is a success
            if (customValue == null && operator == SearchType.FALSE) return true;
            return customValue != null && customValue.matchesValue(searchValue, operator);
        }

        return customValue != null && customValue.matchesValue(searchValue, operator);
    }

    public boolean isEmptyCriteria()
    {
        return getSearchFieldName() == null && getOperator() == null;
    }
}
