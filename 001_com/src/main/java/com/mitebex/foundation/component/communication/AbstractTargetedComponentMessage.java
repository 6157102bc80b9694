package com.mitebex.foundation.component.communication;

/**
 * A message meant for one component, named by its id, within the message bus of the given
 * identifier.
 */
public abstract class AbstractTargetedComponentMessage extends AbstractTargetedMessageBusMessage {

  private final String componentId;

  protected AbstractTargetedComponentMessage(long messageBusId, String componentId) {
    super(messageBusId);

    if(componentId == null || componentId.trim().length() == 0) {
      throw new IllegalArgumentException("componentId null or empty");
    }

    this.componentId = componentId;
  }

  /**
   * Only a subscriber of the targeted message bus whose COMPONENT_ID is the targeted component
   * receives the message.
   */
  @Override
  public int scoreSubscriber(RoutingCriteria criteria) {
    if(super.scoreSubscriber(criteria) == 0) {
      return 0;
    }

    return componentId.equals(criteria.get(RoutingProperty.COMPONENT_ID)) ? 1 : 0;
  }

  public String getComponentId() {
    return componentId;
  }
}
