/*
 * Contract for a message domain predicate as used by one scenario. It adds the scenario link, the
 * underlying MessageDomainPredicate, and the values the scenario selects: list values chosen from
 * the predicate's allowed values, and free text values.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateListValue;

import java.util.Set;

public interface ScenarioPredicate extends Predicate
{
   Scenario getScenario();

   void setScenario(Scenario scenario);

   MessageDomainPredicate getMessageDomainPredicate();

   void setMessageDomainPredicate(MessageDomainPredicate predicate);

   Set<ScenarioPredicateListValue> getAllowedListValues();

   ScenarioPredicateListValue getAllowedListValue(String value);

   boolean hasSelectedValue(String value);

   Set<ScenarioPredicateListValue> getSelectedListValues();

   void setSelectedListValues(Set<ScenarioPredicateListValue> values);

   void setModifiedSelectedListValues(Set<ScenarioPredicateListValue> values);

   void addSelectedListValue(ScenarioPredicateListValue value);

   void removeSelectedListValue(ScenarioPredicateListValue value);

   void addSelectedListValue(PredicateListValue value);

   Set<ScenarioPredicateTextValue> getSelectedTextValues();

   /**
    * In ScenarioPredicateImpl this returns null when no text value is held, and an arbitrary
    * element when several are.
    */
   ScenarioPredicateTextValue getSelectedTextValue();

   void setSelectedTextValues(Set<ScenarioPredicateTextValue> values);

   void setModifiedSelectedTextValues(Set<ScenarioPredicateTextValue> values);

   void setSelectedTextValue(ScenarioPredicateTextValue value);

   void addSelectedTextValue(ScenarioPredicateTextValue value);

   void removeSelectedTextValue(ScenarioPredicateTextValue value);

   void addSelectedTextValue(String value);
}
