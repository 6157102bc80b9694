/*
 * Wraps a MessageDomainPredicate for one scenario, so that almost every Predicate property read or
 * write passes straight through to that shared domain predicate. The scenario and the domain
 * predicate together form the object's identity for equals, hashCode and compareTo, while the
 * selected list and text values belong only to this object. Selected values are stored in sets
 * that the getters create lazily. The setModified methods merge incoming sets into those held sets
 * in place, and sync uses them to copy another equal instance's selections.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateListValue;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A message domain predicate as used by a particular scenario, together with
 * the list and text values selected for it. Predicate properties are delegated
 * to the underlying message domain predicate.
 *
 * @see Scenario
 */
public class ScenarioPredicateImpl extends AlarmPointModelObject implements ScenarioPredicate
{
   /**
    * Fixed serial version; changing it breaks deserialization of instances serialized under this
    * value.
    */
   private static final long serialVersionUID = 1L;
   /**
    * Scenario and predicate are the identity fields read by equals, hashCode, compareTo and
    * registerRequired.
    */
   private Scenario scenario;
   private MessageDomainPredicate predicate;
   /**
    * Both selection sets may be null until their getter first runs, which installs an empty
    * HashSet.
    */
   private Set<ScenarioPredicateListValue> selectedListValues;
   private Set<ScenarioPredicateTextValue> selectedTextValues;
   private Date lastUpdate;

   /**
    * Leaves scenario and predicate null, so they must be set before calling equals, hashCode,
    * compareTo or any delegating method, all of which dereference them.
    */
   public ScenarioPredicateImpl()
   {
   }

   /**
    * Goes through the setters rather than assigning the fields, so a subclass overriding them sees
    * these calls.
    */
   public ScenarioPredicateImpl(Scenario scenario, MessageDomainPredicate predicate)
   {
      setScenario(scenario);
      setMessageDomainPredicate(predicate);
   }

   @Override
   public Date getLastUpdate()
   {
      return lastUpdate;
   }

   public void setLastUpdate(Date lastUpdate)
   {
      this.lastUpdate = lastUpdate;
   }

   @Override
   public Scenario getScenario()
   {
      return scenario;
   }

   @Override
   public void setScenario(Scenario scenario)
   {
      this.scenario = scenario;
   }

   @Override
   public MessageDomainPredicate getMessageDomainPredicate()
   {
      return predicate;
   }

   @Override
   public void setMessageDomainPredicate(MessageDomainPredicate predicate)
   {
      this.predicate = predicate;
   }

   /**
    * Changes the underlying MessageDomainPredicate, not anything held by this object, and the same
    * holds for the other delegating mutators below.
    */
   @Override
   public void addValue(String value)
   {
      getMessageDomainPredicate().addValue(value);
   }

   /**
    * Orders by scenario first and then by message domain predicate. For example, two instances in
    * the same scenario compare as their domain predicates do. A non-ScenarioPredicate argument
    * raises AlarmPointInvalidArgumentException instead of being ordered.
    */
   @Override
   public int compareTo(Predicate o)
   {
      if (!(o instanceof ScenarioPredicate))
      {
         throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_SCEP_COMPARE,
               o.getClass().getCanonicalName()));
      }

      int result = getScenario().compareTo(((ScenarioPredicate) o).getScenario());

      if (result == 0)
      {
         result = getMessageDomainPredicate().compareTo(((ScenarioPredicate) o).getMessageDomainPredicate());
      }

      return result;
   }

   /**
    * Returns the domain predicate's id, not this object's own id.
    */
   public long getPredicateId()
   {
      return getMessageDomainPredicate().getId();
   }

   @Override
   public String getName()
   {
      return getMessageDomainPredicate().getName();
   }

   @Override
   public int getRankingNumber()
   {
      return getMessageDomainPredicate().getRankingNumber();
   }

   @Override
   public CustomType getType()
   {
      return getMessageDomainPredicate().getType();
   }

   @Override
   public String getTypeDescription()
   {
      return getMessageDomainPredicate().getTypeDescription();
   }

   @Override
   public boolean isRequired()
   {
      return getMessageDomainPredicate().isRequired();
   }

   @Override
   public void setRequired(boolean required)
   {
      getMessageDomainPredicate().setRequired(required);
   }

   @Override
   public boolean isValidateValues()
   {
      return getMessageDomainPredicate().isValidateValues();
   }

   @Override
   public void setValidateValues(boolean validate)
   {
      getMessageDomainPredicate().setValidateValues(validate);
   }

   @Override
   public String getValidateRegularExpression()
   {
      return getMessageDomainPredicate().getValidateRegularExpression();
   }

   @Override
   public void setValidateRegularExpression(String expression)
   {
      getMessageDomainPredicate().setValidateRegularExpression(expression);
   }

   /**
    * Deprecated like the Predicate method it overrides, and it passes the call on unchanged.
    */
   @Override
   @Deprecated
   public Collection<String> getValues()
   {
      return getMessageDomainPredicate().getValues();
   }

   @Override
   public boolean isImportant()
   {
      return getMessageDomainPredicate().isImportant();
   }

   @Override
   public boolean isListPredicate()
   {
      return getMessageDomainPredicate().isListPredicate();
   }

   @Override
   public boolean isNew()
   {
      return getMessageDomainPredicate().isNew();
   }

   @Override
   public boolean isRanked()
   {
      return getMessageDomainPredicate().isRanked();
   }

   @Override
   public boolean isTextPredicate()
   {
      return getMessageDomainPredicate().isTextPredicate();
   }

   @Override
   public void removeValue(String value)
   {
      getMessageDomainPredicate().removeValue(value);
   }

   @Override
   public void setImportant(boolean important)
   {
      getMessageDomainPredicate().setImportant(important);
   }

   @Override
   public void setName(String name)
   {
      getMessageDomainPredicate().setName(name);
   }

   @Override
   public void setRankingNumber(int rankingNumber)
   {
      getMessageDomainPredicate().setRankingNumber(rankingNumber);
   }

   @Override
   public void setType(CustomType type)
   {
      getMessageDomainPredicate().setType(type);
   }

   @Override
   @Deprecated
   public void setValues(Collection<String> values)
   {
      getMessageDomainPredicate().setValues(values);
   }

   @Override
   protected Class<? extends AlarmPointModelObject> getModelClass()
   {
      return ScenarioPredicateImpl.class;
   }

   /**
    * Equality needs the exact same runtime class and equal predicate and scenario; selected values
    * and lastUpdate are ignored, so two instances with different selections are equal.
    */
   @Override
   public boolean equals(Object o)
   {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      ScenarioPredicateImpl that = (ScenarioPredicateImpl) o;

      if (!predicate.equals(that.predicate))
         return false;

      if (!scenario.equals(that.scenario))
         return false;

      return true;
   }

   /**
    * Matches equals by hashing only scenario and predicate: with a scenario hash of 2 and a
    * predicate hash of 5 the result is 31 * 2 + 5 = 67.
    */
   @Override
   public int hashCode()
   {
      int result = scenario.hashCode();
      result = 31 * result + predicate.hashCode();
      return result;
   }

   /**
    * Hands the predicate and the scenario to createRequiredList as the references this object
    * requires.
    */
   @Override
   protected List<Object> registerRequired()
   {
      return createRequiredList(predicate, scenario);
   }

   @Override
   public void addListValue(PredicateListValue value)
   {
      getMessageDomainPredicate().addListValue(value);
   }

   @Override
   public Set<PredicateListValue> getListValues()
   {
      return getMessageDomainPredicate().getListValues();
   }

   public MessageDomain getMessageDomain()
   {
      return getMessageDomainPredicate().getMessageDomain();
   }

   public Predicate getPredicate()
   {
      return getMessageDomainPredicate().getPredicate();
   }

   /**
    * Only an equal instance can be synced, meaning the same class, scenario and domain predicate;
    * anything else throws, which is also why the cast below cannot fail. The domain predicate
    * reference is then taken from the other instance, and its selections are merged in place.
    */
   @Override
   public void sync(Predicate predicate)
   {
      if (!equals(predicate))
         throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_SYN_PSCE,
                                                                getName(), getScenario().getName()));

      ScenarioPredicate other = (ScenarioPredicate) predicate;

      setMessageDomainPredicate(other.getMessageDomainPredicate());

      setModifiedSelectedListValues(other.getSelectedListValues());
      setModifiedSelectedTextValues(other.getSelectedTextValues());
   }

   @Override
   public void removeListValue(PredicateListValue value)
   {
      getMessageDomainPredicate().removeListValue(value);
   }

   @Override
   public void setListValues(Set<PredicateListValue> values)
   {
      getMessageDomainPredicate().setListValues(values);
   }

   public void setMessageDomain(MessageDomain messageDomain)
   {
      getMessageDomainPredicate().setMessageDomain(messageDomain);
   }

   @Override
   public void setModifiedListValues(Set<PredicateListValue> values)
   {
      getMessageDomainPredicate().setModifiedListValues(values);
   }

   public void setPredicate(Predicate predicate)
   {
      getMessageDomainPredicate().setPredicate(predicate);
   }

   /**
    * Wraps each of the delegate's list values in a new ScenarioPredicateListValueImpl on every
    * call, so results from two calls never share instances.
    */
   @Override
   public Set<ScenarioPredicateListValue> getAllowedListValues()
   {
      Set<ScenarioPredicateListValue> results = new HashSet<ScenarioPredicateListValue>();

      for (PredicateListValue item : getListValues())
      {
         results.add(new ScenarioPredicateListValueImpl(this, item));
      }

      return results;
   }

   /**
    * Scans all list values without stopping at a match, so the last equal value wins; null means
    * none matched.
    */
   @Override
   public ScenarioPredicateListValue getAllowedListValue(String value)
   {
      ScenarioPredicateListValue result = null;

      for (PredicateListValue item : getListValues())
      {
         if (item.getValue().equals(value))
         {
            result = new ScenarioPredicateListValueImpl(this, item);
         }
      }

      return result;
   }

   /**
    * Checks selected list values first and then selected text values. Going through the getters
    * means that an unset set becomes an empty one as a side effect.
    */
   @Override
   public boolean hasSelectedValue(String value)
   {
      for (ScenarioPredicateListValue listValue : getSelectedListValues())
      {
         if (listValue.getValue().equals(value))
         {
            return true;
         }
      }

      for (ScenarioPredicateTextValue textValue : getSelectedTextValues())
      {
         if (textValue.getTextValue().equals(value))
         {
            return true;
         }
      }

      return false;
   }

   @Override
   public Set<ScenarioPredicateListValue> getSelectedListValues()
   {
      // Lazy creation goes through the setter, so an overriding setter also sees the default set.
      if (selectedListValues == null)
      {
         setSelectedListValues(new HashSet<ScenarioPredicateListValue>());
      }

      return selectedListValues;
   }

   @Override
   public void setSelectedListValues(Set<ScenarioPredicateListValue> selectedListValues)
   {
      this.selectedListValues = selectedListValues;
   }

   /**
    * Repoints every incoming value at this object, then retainAll drops held values absent from
    * the input and addAll adds the rest, keeping the same Set object. Held {a, b} merged with {b2,
    * c}, where b2 equals b, leaves {b, c}: the older b instance stays, because a Set does not
    * replace an equal element.
    */
   @Override
   public void setModifiedSelectedListValues(Set<ScenarioPredicateListValue> selectedListValues)
   {
      for (ScenarioPredicateListValue value : selectedListValues)
      {
         value.setScenarioPredicate(this);
      }

      getSelectedListValues().retainAll(selectedListValues);
      getSelectedListValues().addAll(selectedListValues);
   }

   /**
    * Sets the back-reference before adding; a value equal to one already held is not added a
    * second time.
    */
   @Override
   public void addSelectedListValue(ScenarioPredicateListValue value)
   {
      value.setScenarioPredicate(this);

      getSelectedListValues().add(value);
   }

   @Override
   public void removeSelectedListValue(ScenarioPredicateListValue value)
   {
      getSelectedListValues().remove(value);
   }

   /**
    * Rejects a value whose predicate differs from the delegate's predicate. A
    * ScenarioPredicateListValue is then reused and repointed at this object, while any other list
    * value is wrapped in a new ScenarioPredicateListValueImpl.
    */
   @Override
   public void addSelectedListValue(PredicateListValue value)
   {
      if (!getPredicate().equals(value.getPredicate()))
      {
         throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_ADD_PVALUE,
                                                                value.getValue(), getPredicate().getName()));
      }

      if (value instanceof ScenarioPredicateListValue)
      {
         addSelectedListValue((ScenarioPredicateListValue) value);
      }
      else
      {
         addSelectedListValue(new ScenarioPredicateListValueImpl(this, value));
      }
   }

   @Override
   public Set<ScenarioPredicateTextValue> getSelectedTextValues()
   {
      if (selectedTextValues == null)
      {
         setSelectedTextValues(new HashSet<ScenarioPredicateTextValue>());
      }

      return selectedTextValues;
   }

   /**
    * Reads the field directly rather than through the getter, so it returns null without creating
    * a set. With several values held it returns the first in the set's iteration order, which a
    * HashSet does not fix.
    */
   @Override
   public ScenarioPredicateTextValue getSelectedTextValue()
   {
      ScenarioPredicateTextValue tempPredicate = null;

      // Expect this set to only have one element
      if (selectedTextValues != null && !selectedTextValues.isEmpty())
      {
         ScenarioPredicateTextValue[] tempPredicateArray =
                                                           selectedTextValues.toArray(new ScenarioPredicateTextValue[selectedTextValues
                                                                                                                           .size()]);
         tempPredicate = tempPredicateArray[0];
      }
      return tempPredicate;
   }

   @Override
   public void setSelectedTextValues(Set<ScenarioPredicateTextValue> selectedTextValues)
   {
      this.selectedTextValues = selectedTextValues;
   }

   @Override
   public void setModifiedSelectedTextValues(Set<ScenarioPredicateTextValue> selectedTextValues)
   {
      for (ScenarioPredicateTextValue value : selectedTextValues)
      {
         value.setScenarioPredicate(this);
      }

      getSelectedTextValues().retainAll(selectedTextValues);
      getSelectedTextValues().addAll(selectedTextValues);
   }

   /**
    * Replaces the whole text selection with this single value through the merge, so an equal
    * instance that is already held is kept instead of the argument.
    */
   @Override
   public void setSelectedTextValue(ScenarioPredicateTextValue value)
   {
      HashSet<ScenarioPredicateTextValue> values = new HashSet<ScenarioPredicateTextValue>();
      values.add(value);
      setModifiedSelectedTextValues(values);
   }

   @Override
   public void addSelectedTextValue(ScenarioPredicateTextValue value)
   {
      value.setScenarioPredicate(this);
      getSelectedTextValues().add(value);
   }

   @Override
   public void removeSelectedTextValue(ScenarioPredicateTextValue value)
   {
      getSelectedTextValues().remove(value);
   }

   /**
    * Wraps the raw string in a ScenarioPredicateTextValueImpl bound to this object, then passes it
    * to the overload above, which sets the back-reference again and adds it.
    */
   @Override
   public void addSelectedTextValue(String value)
   {
      addSelectedTextValue(new ScenarioPredicateTextValueImpl(this, value));
   }
}
