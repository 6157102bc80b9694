/*
 * A predicate list value tied to one ScenarioPredicate, which also keeps a reference to the
 * underlying PredicateListValue it represents.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.PredicateListValue;

public interface ScenarioPredicateListValue extends PredicateListValue
{
   ScenarioPredicate getScenarioPredicate();

   void setScenarioPredicate(ScenarioPredicate predicate);

   @Override
   long getId();

   @Override
   void setId(long id);

   PredicateListValue getPredicateListValue();

   void setPredicateListValue(PredicateListValue predicateListValue);
}
