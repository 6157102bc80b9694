package com.mitebex.foundation.component.communication;

/**
 * This message class provides a foundation for maintaining messages
 * that are targeted at specific message buses.
 * It does this by making sure listeners with a node ID routing criteria
 * are specifically targeted only for components whose message bus ID is
 * the same as the message bus ID set in this message.
 */
public abstract class AbstractTargetedMessageBusMessage extends MessageBusMessageImpl {
  
  /**
   * Constructs a new AbstractTargetedMessageBusMessage with the given
   * message bus Id.
   * 
   * @param messageBusId
   */
  protected AbstractTargetedMessageBusMessage(long messageBusId) {
    // Ids must be positive; the getter and setter assertions depend on this check.
    if(messageBusId <= 0) {
      throw new IllegalArgumentException("messageBusId <= 0");
    }
    
    setMessageBusId(messageBusId);
  }
  
  /**
   * Scores 1 only when the subscriber's NODE_ID parses as a long equal to this message's bus id;
   * otherwise it scores 0.
   */
  @Override
  public int scoreSubscriber(RoutingCriteria criteria) {
    // When delivering messages of this type, only register this message as
    // intended for listeners who are part of the targeted message bus.
    
    String subscriberMessageBusId = criteria.get(RoutingProperty.NODE_ID);
    
    // A subscriber with no NODE_ID criterion never matches a targeted message.
    if(subscriberMessageBusId != null) {
      try {
        //
        // Get the subscriber's message bus ID as a long.
        //
        if(Long.valueOf(subscriberMessageBusId).longValue() != getMessageBusId()) {
          // Since the message bus IDs do not match, return 0, indicating that
          // the component is not intended to receive the message.
          return 0;
        } else {
          return 1;
        }
      }
      catch(NumberFormatException nfe) {
        // A NODE_ID that is not numeric counts as a mismatch rather than an error.
        return 0;
      }
    } else {
      return 0;
    }
  }
  
  // Members
  
  /**
   * The message bus ID of the message bus to which this message is targeted.
   */
  long messageBusId;

  /**
   * Gets the unique message bus ID of the intended message bus.
   * 
   * @return message bus ID of the intended message bus.
   */
  public long getMessageBusId() {
    // Holds only when assertions are enabled; the constructor enforces the same rule in every
    // case.
    assert(messageBusId > 0);
    
    return messageBusId;
  }
  
  /**
   * Sets the unique message bus ID of the intended message bus.
   * 
   * @param messageBusId
   */
  protected void setMessageBusId(long messageBusId) {
    assert(messageBusId > 0);
    
    this.messageBusId = messageBusId;
  }
}
