/*
 * Declares a text predicate that belongs to an enhanced message, with its stored value objects and
 * a single comma-joined display string built from them.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Predicate;

import java.util.Set;


public interface EnhancedMessagePredicate extends Predicate {
  public EnhancedMessage getEnhancedMessage();

  public void setEnhancedMessage(EnhancedMessage enhancedMessage);

  public Set<EnhancedMessagePredicateValue> getActualValues();

  public String getDisplayValues();
}
