/*
 * Holds a text-only predicate copied onto an enhanced message: a name, a ranking number, an
 * important flag and a lazily created set of value objects that each wrap one string. Callers work
 * mostly with plain strings: addValue, removeValue and setValues wrap them into
 * EnhancedMessagePredicateValueImpl instances, while getValues, getValue and getDisplayValues
 * unwrap them again. The type is fixed to STRING, and the required, validation and
 * regular-expression settings have fixed answers whose setters do nothing. Every list-value
 * operation throws AlarmPointBadStateArgumentException. sync copies values and ranking from an
 * equal predicate, and compareTo orders by message and then by name.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateListValue;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;


public class EnhancedMessagePredicateImpl extends AlarmPointModelObject implements EnhancedMessagePredicate {
  private static final long serialVersionUID = 1L;

  private EnhancedMessage enhancedMessage;
  private String name;
  private Set<EnhancedMessagePredicateValue> values;
  private int rankingNumber;



  /**
   * Drives isRanked, so whether a predicate is ranked depends only on this flag.
   */
  private boolean important;

  public EnhancedMessagePredicateImpl() {
    super();
  }

    /**
     * Copies the important flag, ranking number and name from the scenario predicate, then turns
     * every selected list value and every selected text value into a plain string entry. For
     * example, one list value "High" and one text value "abc" give a predicate holding two values.
     */
    public EnhancedMessagePredicateImpl(EnhancedMessage enhancedMessage, ScenarioPredicate predicate) {
        this();
        setEnhancedMessage(enhancedMessage);
        setImportant(predicate.isImportant());
        setRankingNumber(predicate.getRankingNumber());
        setName(predicate.getName());
        getActualValues();
        for (ScenarioPredicateListValue value : predicate.getSelectedListValues()) {
            addValue(value.getValue());
        }
        for (ScenarioPredicateTextValue value : predicate.getSelectedTextValues()) {
            addValue(value.getTextValue());
        }
    }

  /**
   * An id of zero counts as new; any other id does not.
   */
  @Override
  public boolean isNew() {
    return getId() == 0;
  }
  
  @Override
  public EnhancedMessage getEnhancedMessage() {
    return enhancedMessage;
  }

  @Override
  public void setEnhancedMessage(EnhancedMessage enhancedMessage) {
    this.enhancedMessage = enhancedMessage;
  }


  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Creates an empty HashSet the first time it is called, so callers and the other methods here
   * never see null for the values.
   */
  public Set<EnhancedMessagePredicateValue> getActualValues() {
    if (values == null) {
      setActualValues(new HashSet<EnhancedMessagePredicateValue>());
    }
    return values;
  }

  public void setActualValues(Set<EnhancedMessagePredicateValue> values) {
    this.values = values;
  }


  /**
   * retainAll drops current entries that are not in the given set, then addAll adds the missing
   * ones. The result has the same contents as the argument, while entries that were already equal
   * keep their existing instances. For example, current {a, b} and new {b, c} become {b, c}, with
   * the old b instance kept.
   */
  public void setModifiedActualValues(Set<EnhancedMessagePredicateValue> values) {
    getActualValues().retainAll(values);
    getActualValues().addAll(values);

  }


  /**
   * Returns a new HashSet, so two value objects that hold the same string show up only once, and
   * changing the result does not touch the stored values.
   */
  public Collection<String> getValues() {
    Collection<String> results = new HashSet<String>();
    Iterator<EnhancedMessagePredicateValue> it = getActualValues().iterator();
    EnhancedMessagePredicateValue value;
    while (it.hasNext()) {
      value = it.next();
      results.add(value.getValue());
    }
    return results;
  }

  /**
   * For more than one value, which string comes back is unspecified, because the strings come from
   * a HashSet. An empty set returns null.
   */
  public String getValue() {
    Collection<String> strings = getValues();
    String result[] = strings.toArray(new String[strings.size()]);
    if(result.length > 0 )
      return result[0];
    else
      return null;
  }

  /**
   * Puts ", " between entries only after the first one. For example, values a and b give "a, b" in
   * either order, and no values give an empty string.
   */
  @Override
  public String getDisplayValues() {
    StringBuilder displayString = new StringBuilder();
    Collection<String> values = getValues();
    Iterator<String> it = values.iterator();
    while (it.hasNext()) {
      if (displayString.length() != 0) {
        displayString.append(", ");
      }
      displayString.append(it.next());
    }
    return displayString.toString();
  }

  /**
   * Wraps each string in a value object, then applies the whole set through
   * setModifiedActualValues, so strings missing from the argument are removed. Clearing result
   * afterwards only empties the temporary set, because addAll has already copied its elements into
   * the stored set.
   */
  @Deprecated
  public void setValues(Collection<String> values) {
    Set<EnhancedMessagePredicateValue> result = new HashSet<EnhancedMessagePredicateValue>();
    for (String value : values) {
      result.add(new EnhancedMessagePredicateValueImpl(this, value));
    }
    setModifiedActualValues(result);
    result.clear();
  }

  /**
   * Each string is wrapped in a new value object that points back to this predicate. The set keeps
   * it unless it is equal to a stored entry under the base class's equality.
   */
  @Override
  public void addValue(String value) {
    getActualValues().add(new EnhancedMessagePredicateValueImpl(this, value));
  }

  /**
   * Removal only works if the new wrapper equals the stored one, so it depends on how
   * AlarmPointModelObject defines equality.
   */
  @Override
  public void removeValue(String value) {
    getActualValues().remove(new EnhancedMessagePredicateValueImpl(this, value));
  }

  /**
   * This predicate holds only text values, so every list-value accessor and mutator below throws
   * instead of returning or changing anything.
   */
  @Override
  public Set<PredicateListValue> getListValues() {
    throw new AlarmPointBadStateArgumentException("Cannot get List values from " + getClass().getCanonicalName());
  }

  @Override
  public void setListValues(Set<PredicateListValue> values) {
    throw new AlarmPointBadStateArgumentException("Cannot set List values for " + getClass().getCanonicalName());
  }

  @Override
  public void setModifiedListValues(Set<PredicateListValue> values) {
    throw new AlarmPointBadStateArgumentException("Cannot set List values for " + getClass().getCanonicalName());
  }

  @Override
  public void addListValue(PredicateListValue value) {
    throw new AlarmPointBadStateArgumentException("Cannot add List value to " + getClass().getCanonicalName());
  }

  @Override
  public void removeListValue(PredicateListValue value) {
    throw new AlarmPointBadStateArgumentException("Cannot remove List values from " + getClass().getCanonicalName());
  }

  /**
   * Type is fixed. setType below ignores its argument, so sync's setType call changes nothing.
   */
  @Override
  public CustomType getType() {
    return CustomType.STRING;
  }

  public void setType(CustomType type) {
  }

  public String getTypeDescription() {
    return CustomType.STRING.getDescription();
  }

  @Override
  public int getRankingNumber() {
    return rankingNumber;
  }

  @Override
  public void setRankingNumber(int ranking) {
    this.rankingNumber = ranking;

  }

  /**
   * Ranking is reported from the important flag, not from rankingNumber.
   */
  @Override
  public boolean isRanked() {
    return isImportant();
  }

  @Override
  public boolean isRequired() {
    return false;
  }

  public void setRequired(boolean required) {
  }
  
  @Override
  public boolean isImportant() {
    return important;
  }

  @Override
  public void setImportant(boolean important) {
    this.important = important;
  }

  @Override
  public boolean isValidateValues() {
    return false;
  }

  public void setValidateValues(boolean validate) {
  }

  @Override
  public String getValidateRegularExpression() {
    return "";
  }

  public void setValidateRegularExpression(String regularExpression) {
  }

  /**
   * Always a text predicate and never a list predicate, which matches the list-value methods above
   * that throw.
   */
  @Override
  public boolean isTextPredicate() {
    return true;
  }

  @Override
  public boolean isListPredicate() {
    return false;
  }

  /**
   * Throws for anything that is not an EnhancedMessagePredicate. Otherwise it compares the
   * enhanced messages and, only when those tie, the names.
   */
  @Override
  public int compareTo(Predicate o) {
    if (!(o instanceof EnhancedMessagePredicate)) {
      throw new AlarmPointInvalidArgumentException("Cannon compare " + getClass().getCanonicalName() + " to " + o.getClass().getCanonicalName());
    }
    EnhancedMessagePredicate other = (EnhancedMessagePredicate) o;
    int result = getEnhancedMessage().compareTo(other.getEnhancedMessage());
    if (result == 0) {
      result = getName().compareTo(other.getName());
    }
    return result;
  }


  /**
   * Requires equals(predicate) to hold before anything is copied. Only the values, which are
   * replaced to match the other predicate's set, and the ranking number change. Name and important
   * flag stay as they are.
   */
  @Override
  public void sync(Predicate predicate) {
    if (!equals(predicate)) {
      throw new AlarmPointInvalidArgumentException("Cannot synchronize Predicate " + getName() + " in Enhanced Message " + getEnhancedMessage().getName()
          + " to improper object.");
    }
    EnhancedMessagePredicateImpl other = (EnhancedMessagePredicateImpl) predicate;
    setType(other.getType());
    setModifiedActualValues(other.getActualValues());
    setRankingNumber(other.getRankingNumber());
  }


  @Override
  protected Class<? extends AlarmPointModelObject> getModelClass() {
    return EnhancedMessagePredicateImpl.class;
  }

  /**
   * Message, name and the fixed STRING type are the values given to createRequiredList.
   */
  @Override
  protected List<Object> registerRequired() {
    return createRequiredList(getEnhancedMessage(), getName(), getType());
  }
}
