package com.mitebex.foundation.component.communication;

import java.util.concurrent.TimeoutException;

/**
 * Internal message bus API.
 */

public interface MessageBus {

  /**
   * The name of the message bus's own endpoint, to which remote bus messages are dispatched.
   */
  public static final String MESSAGE_BUS_SERVICE = "MessageBusService";


  /**
   * Starts the message bus and its message processing.
   * 
   * @exception Exception 
   */
  public abstract void start() throws Exception;

  /**
   * Clean up timers and other internal resources.
   */
  public abstract void shutdown();
  
  /**
   * Stop the message bus immediately, without try to consume all remaining messages.     
   */
  public abstract void shutdownNow();
  
  /**
   * Wait for all tasks are finished.
   * 
   * @param timeout time to wait for termination.
   */
  public abstract boolean awaitTermination(long timeout) throws InterruptedException;  
  
  /**
   * When the component is ready to produce or consume messages, it 
   * should be notified to the message bus, through this method. 
   * 
   * @param component the component
   */  
  public abstract void startMessageProcessing(MessageBusComponent component) throws Exception;   

  /**
   * Stop the message processing for a component. 
   *  
   * @param component The component to stop message processing.  
   * @param timeoutMillis The number of milliseconds to wait for message processing to stop.
   * @exception InterruptedException
   */
  public abstract void stopMessageProcessing(MessageBusComponent component, long timeoutMillis)
      throws InterruptedException,TimeoutException,Exception;
  
  /****
  * Adjusts the size of the worker pool that processes messages for the given <code>MessageBusComponent</code>.
  * 
  * @param component for which to adjust the worker pool size.
  * @param newWorkerSize new maximum size of the worker pool.
  */
  public abstract void updateWorkerPoolSize(MessageBusComponent component, int newWorkerSize);
  
  /**
   * Registers a component as the publisher of a message using
   * its type.
   * 
   * To post any message, the component must have been subscribed as a publisher with the
   * message bus via the publish method by the corresponding message type this 
   * component intend to post.
   * 
   * @param component  The publishing component.
   * @param messageType The <code>MessageBusMessage</code> class type. This is the same class type used in the post method.
   */
  public abstract void publish(MessageBusComponent component, Class<? extends MessageBusMessage> messageType);

  
  /**
   * Unregisters a component as the publisher of a particular messge using
   * its type. 
   * 
   * @param component  The publishing component.
   * @param messageType The <code>MessageBusMessage</code> class type. This is the same class type used in the post method.
   */
  public abstract void unpublish(MessageBusComponent component, Class<? extends MessageBusMessage> messageType);

  /**
   * Registers a component as a listener for a message using
   * its type.
   * 
   * @param component  The listening component.
   * @param messageType The <code>MessageBusMessage</code> class type. This is the same class type used in the post method.
   */
  public abstract void listen(MessageBusComponent component, Class<? extends MessageBusMessage> messageType);

  /**
   * This is an extended version of the above method.
   * The criteria argument provides the ability of component 
   * to express if this instance is interested in the message.
   * 
   * @param component  The listening component.
   * @param messageType The <code>MessageBusMessage</code> class type. This is the same class type used in the post method.
   * @param criteria Routing criteria 
   */
  public abstract void listen(MessageBusComponent component, Class<? extends MessageBusMessage> messageType,
      RoutingCriteria criteria);

  /**
   * Registers a component to consume a particular message using
   * its type.
   * 
   * @param component The consuming component.
   * @param messageType The <code>MessageBusMessage</code> class type. This is the same class type used in the post method.
   */
  public abstract void consume(MessageBusComponent component, Class<? extends MessageBusMessage> messageType);   

  /**
   * This is an extended version of the above consume method.
   * The criteria argument provides the ability of component to express
   * if this instance is interested in the message.
   * 
   * @param component The consuming component.
   * @param messageType The <code>MessageBusMessage</code> class type. This is the same class type used in the post method.
   * @param criteria Routing criteria 
   */
  public abstract void consume(MessageBusComponent component, Class<? extends MessageBusMessage> messageType,
      RoutingCriteria criteria);   

  /**
   * Unsubscribe a component as a consumer or listener. After unsubscribing,
   * the component will not get any message posted by the message bus any more. 
   * 
   * If remove undelivered is true, the undelivered messages for this component
   * will be removed.
   * 
   * @param component The component.
   * @param messageType MessageBusMessage class type. This is the same class type used in the post method.
   * @param removeUndelivered Whether we should discard undelivered messages
   */
  public abstract void unsubscribe(MessageBusComponent component, Class<? extends MessageBusMessage> messageType, 
      boolean removeUndelivered);
  
  /**
   * Posts a message on the message bus. Only the registered publisher 
   * can post this message. 
   * 
   * @param message The message instance to post.
   */
  public abstract void post(MessageBusMessage message);
  
  /*****
  * Notifies the message bus that the given message has been successfully consumed.
  * 
  * @param message that was consumed.
  */
  public abstract void consumed(MessageBusMessage message);

  

  /*******
   * Notifies the message bus that a transaction or process that had otherwise consumed the message
   * has failed.  This will force the message bus to repost the message after the given number of
   * seconds.
   * 
   * @param message that failed.
   * @param reinsertSeconds number of seconds after which the message should be reposted.
   */
  public abstract void failed(MessageBusMessage message, long reinsertSeconds);  
  /*******
   * Notifies the message bus that a transaction or process that had otherwise consumed the message
   * has failed.  This will force the message bus to process the message again either by reposting
   * it to be delivered to listeners and other consumers or by forcing this consumer to consume it.
   *  
   * @param message that failed.
   * @param reinsertSeconds number of seconds after which the message should be reposted.
   * @param reRouteMessage indicating whether the message should be reposted to all consumers (<b>true</b>) or whether this 
   * consumer should immediately force a consume of the message (<b>false</b>).
   */
  public abstract void failed(MessageBusMessage message, long reinsertSeconds, boolean reRouteMessage);
  
  /**
   * Adds local event message into message bus. 
   * 
   * @param msg
   */
  public abstract void addLocalMessage(MessageBusMessage msg);
  
  /**
   * Removes local event message from message bus.
   * 
   * @param msg
   */
  public abstract void removeLocalMessage(MessageBusMessage msg);
  
  /**
   * Number of local messages held by the message bus.
   */
  public abstract int getLocalMessageSize();
  
  /**
   * 
   * @return Message bus id
   */
  public abstract long getMessageBusId();
  
  /**
   * Returns the message bus URL.
   * 
   * @return the URL of this message bus.
   */
  public abstract String getURL();
  
  /**
   * 
   * @return Number of unconsumed messages in this message bus.
   */
  public abstract long getNumUnconsumedMessages();
  
  /**
   * Returns how many times the network to the given URL has been interrupted.
   */
  public abstract long getNetworkInterruptedTimes(String url);

  /**
   * The three checks take a remote bus id; control messages from a bus without two-way
   * communication are ignored.
   */
  public abstract boolean hasTwoWayCommunication(long messageBusId);

  public abstract boolean hasInboundCommunication(long messageBusId);

  public abstract boolean hasOutboundCommunication(long messageBusId);

  /**
   * Reconnect to a remote message bus.
   * 
   * @param url remote message bus URL
   * @param remoteMessageBusId id of remote message bus.
   */
  public abstract void reconnectWithNode(String url, long remoteMessageBusId);

}
