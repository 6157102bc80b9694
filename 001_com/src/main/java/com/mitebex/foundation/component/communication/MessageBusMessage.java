package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.type.Priority;

import java.util.Date;

/**
 * Interface required for messages that are posted on a MessageBus.
 */
public interface MessageBusMessage extends Message {
   /**
    * @return the component descriptor of the object which posted the message
    */
   public MessageBusComponentDescriptor getPoster();

   /**
    * @param poster of the message
    */
   public void setPoster(MessageBusComponentDescriptor poster);

   /**
    * @return the service provided id of the message
    */
   public long getId();

   /**
    * @param id of the message
    */
   public void setId(long id);

   /**
    * @return time to live in seconds.  null = forever
    */
   public Long getTimeToLive();

   /**
    * @param timeToLive = time to live in seconds
    */
   public void setTimeToLive(Long timeToLive);

   /**
    * @return the time when a delivery to the consumer was last attempted
    */
   public Date getAttemptTime();

   /**
    * @param attemptTime when a delivery to the consumer was last attempted
    */
   public void setAttemptTime(Date attemptTime);

   /*
     * @return the time the message was created
     */
   public Date getCreatedTime();

   /**
    * @param createdTime = the time the message was created
    */
   public void setCreatedTime(Date createdTime);

   /**
    * @param status = the message status for the message
    */
   public void setMessageStatus(Status status);

   /**
    * @return status = the message status for the message
    */
   public Status getMessageStatus();

   /**
    * @param subscriberProperties of a specific target
    * @return weight of pushing the message to that specific target
    */
   public int scoreSubscriber(RoutingCriteria subscriberProperties);

   /**
    * @param subscriberProperties of a specific target
    * @param helper the routing helper that can be used to help us make more
    *  intelligent routing criteria.
    * @return weight of pushing the message to that specific target
    */
   public int scoreSubscriber(RoutingCriteria subscriberProperties,
                              RoutingHelper helper);

   /**
    * @return true if this message can be dropped; false otherwise
    */
   public boolean isTransient();

   /**
    * @return all the key properties of the message
    */
   public RoutingCriteria getMessageProperties();

   /**
    * @return true if the Message is posted in the same transaction as the
    * original message; false otherwise
    */
   public boolean isImmediatePost();

   /**
    * Indicates if this message is a request to an external service.
    * @return true if this message is a request to an external service;
    * false otherwise
    */
   public boolean isExternalServiceRequest();

   /**
    * Indicates that the delivery of this message failed.
    * @return the message to be posted, or null, if nothing needs to be
    * posted.
    */
   public MessageBusMessage deliveryFailed();

   /**
    * Implementations should override this. See {@link java.lang.Object#clone()}.
    * @return the cloned instance of this object.
    */
   public MessageBusMessage clone();

   /**
    * @return the name of the company.
    */
   public String getCompanyName();

   /**
    * @param companyName of the customer who made the service request
    * that gave rise to this message
    */
   public void setCompanyName(String companyName);

   /**
    * Gets the maximum number of times the MessageBus should attempt
    * to deliver a message after a failure.
    * @return the delivery attempt limit.
    */
   public int getConsumerDeliveryLimit();

   /**
    * Set the message priority.
    * @param priority the client's priority level for this message.
    */
   public void setPriority(Priority priority);

   /**
    * Get the message priority.
    * @return the priority
    */
   public Priority getPriority();

   /**
    * Get the message group, for message ordering.
    * @return the message group
    */
   public String getMessageGroup();

   /**
    * Set the message group, for message ordering.
    */
   public void setMessageGroup(String messageGroup);

   /**
    * Returns true once a delivery has been attempted, that is, once an attempt time has been
    * recorded.
    */
   public boolean attempted();

   /**
    * @return true if message has started being worked on by a consumer.
    */
   public boolean isInProgress();

   /**
    * Marks this message to be monitored when sent.
    * @return true if the message should be monitored
    */
   public default boolean isMonitored() { return true; }

   /**
    * @return the group that is processing this message.
    */
   public String getComponentMessageGroup();

   /**
    * @return true once the message has been delivered to a consumer
    */
   public boolean wasDeliveredToConsumer();

   /**
    * Marks the message as delivered to a consumer.
    */
   public void deliveredToConsumer();

   /**
    * @return a one-line description of the message for the log
    */
   public default String logString() { return toString(); }
}
