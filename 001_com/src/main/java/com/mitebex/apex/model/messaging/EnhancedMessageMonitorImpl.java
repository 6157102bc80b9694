/*
 * Pairs one enhanced message with one person as a model object built on AlarmPointModelObject. The
 * two-argument constructor calls the no-argument one first, so the base class is set up before
 * either field is assigned through its setter.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Person;

import java.util.List;


public class EnhancedMessageMonitorImpl extends AlarmPointModelObject implements EnhancedMessageMonitor {
  private static final long serialVersionUID = 6355076871538538143L;

  private EnhancedMessage enhancedMessage;
  private Person monitor;

  public EnhancedMessageMonitorImpl() {
    super();
  }

  public EnhancedMessageMonitorImpl(EnhancedMessage enhancedMessage, Person monitor) {
    this();
    setEnhancedMessage(enhancedMessage);
    setMonitor(monitor);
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
  public Person getMonitor() {
    return monitor;
  }

  @Override
  public void setMonitor(Person monitor) {
    this.monitor = monitor;
  }

  @Override
  protected Class<? extends AlarmPointModelObject> getModelClass() {
    return EnhancedMessageMonitorImpl.class;
  }

  /**
   * Both the message and the person go to the base class's createRequiredList as this object's
   * required values.
   */
  @Override
  protected List<Object> registerRequired() {
    return createRequiredList(getEnhancedMessage(), getMonitor());
  }
}
