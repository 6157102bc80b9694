/*
 * Kind tags set by criterion subclass constructors, for example SCENARIO_PREDICATE.
 */
package com.mitebex.apex.model.search;

public enum SearchCriterionType
{
    BASIC, CUSTOM_ATTRIBUTE, CUSTOM_FIELD, SCENARIO_PREDICATE, CRITERIA_CONTAINER;
}
