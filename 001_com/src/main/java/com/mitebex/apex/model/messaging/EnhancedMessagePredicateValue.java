/*
 * Declares one string value together with the enhanced message predicate it belongs to.
 */
package com.mitebex.apex.model.messaging;


public interface EnhancedMessagePredicateValue {

  public EnhancedMessagePredicate getEnhancedMessagePredicate();

  public void setEnhancedMessagePredicate(EnhancedMessagePredicate enhancedMessagePredicate);

  public String getValue();

  public void setValue(String value);
}
