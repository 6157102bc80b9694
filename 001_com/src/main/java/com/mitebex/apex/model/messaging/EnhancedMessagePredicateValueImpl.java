/*
 * Holds a single string value linked to the enhanced message predicate that owns it. The predicate
 * creates these through the two-argument constructor whenever a string is added, removed or
 * replaced. Both fields are plain references with no checks.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.List;


public class EnhancedMessagePredicateValueImpl extends AlarmPointModelObject implements EnhancedMessagePredicateValue {
  private static final long serialVersionUID = -2227978241482271623L;

  private EnhancedMessagePredicate enhancedMessagePredicate;
  private String value;


  public EnhancedMessagePredicateValueImpl() {
    super();
  }

  /**
   * Calls the no-argument constructor first so base-class setup happens before the owner and value
   * are set.
   */
  public EnhancedMessagePredicateValueImpl(EnhancedMessagePredicate predicate, String value) {
    this();
    setEnhancedMessagePredicate(predicate);
    setValue(value);

  }

  @Override
  public EnhancedMessagePredicate getEnhancedMessagePredicate() {
    return enhancedMessagePredicate;
  }

  @Override
  public void setEnhancedMessagePredicate(EnhancedMessagePredicate enhancedMessageValuedPredicate) {
    this.enhancedMessagePredicate = enhancedMessageValuedPredicate;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public void setValue(String value) {
    this.value = value;
  }


  @Override
  protected Class<? extends AlarmPointModelObject> getModelClass() {
    return EnhancedMessagePredicateValueImpl.class;
  }

  /**
   * The owning predicate and the string go to createRequiredList. This is the pair that
   * predicate-side lookups such as removeValue rely on when they build a fresh wrapper.
   */
  @Override
  protected List<Object> registerRequired() {
    return createRequiredList(getEnhancedMessagePredicate(), getValue());
  }
}
