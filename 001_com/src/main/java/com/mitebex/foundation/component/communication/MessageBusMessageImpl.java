package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.aspect.MessagePriorityInterceptor;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.StringUtility;
import com.thoughtworks.xstream.XStream;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base implementation of messages that are posted on a MessageBus.
 */
public abstract class MessageBusMessageImpl extends FoundationObject
      implements MessageBusMessage {
   /**
    * Applied to every new message, and the priority can never be reset to null afterwards.
    */
   private static final Priority DEFAULT_PRIORITY = Priority.MEDIUM;

   /**
    * For cloning
    */
   private transient XStream xStream;

   /**
    * The internal id of this message
    */
   private long id;

   /**
    * The component which posted this message.
    */
   private MessageBusComponentDescriptor poster;

   /**
    * holds the properties that are used to route the message to
    * the correct location
    */
   private RoutingCriteria messageProperties = new RoutingCriteria();

   /**
    * Set to true if the message can be dropped by this message bus
    */
   private boolean isTransient = false;

   /**
    * time to live in seconds.
    */
   private Long timeToLive = null;

   /**
    * The maximum number of times the MessageBus should attempt
    * to deliver a message after a failure, to a consumer.
    */
   private int consumerDeliveryLimit = 3;

   /**
    * The time that the last delivery to the consumer was attempted.
    * Will be null, if a delivery has not yet been attempted.
    */
   private Date attemptTime;

   /**
    * The time that this message was created.
    */
   private transient Date createdTime = new Date();

   /**
    * Transient, so a deserialized message starts with a null status rather than NORMAL, and
    * isInProgress is then false.
    */
   private transient Status msgStatus = Status.NORMAL;

   /**
    * Name of the company which sent this message.
    */
   private String companyName;

   /**
    * Set once the message has been delivered to a consumer.
    */
   private boolean deliveredToConsumer;

   /**
    * The id of the organization this message is about
    */
   private long orgId;

   /**
    * Client priority of this message.
    */
   private Priority priority = DEFAULT_PRIORITY;

   /**
    * Message order relative to other messages with the
    * same rule. This is distinct from the message id,
    * since it is meant for delivery ordering.
    */
   private String messageGroup = null;

   /*
    * For fields that should only live for a short time.
    *
    * This field is not persisted for storage.
    */
   private transient Map<MsgProp, Object> extra;

   /**
    * Default constructor
    */
   protected MessageBusMessageImpl() {
      // Runs during construction, before subclass fields are initialized, so the interceptor sees
      // only this base class state.
      MessagePriorityInterceptor.updatePriority(this);
   }

   /**
    * @return the component descriptor of the object which posted the message
    */
   public MessageBusComponentDescriptor getPoster() {
      return poster;
   }

   /**
    * @param poster of the message
    */
   public void setPoster(MessageBusComponentDescriptor poster) {
      this.poster = poster;
   }

   public int scoreSubscriber(RoutingCriteria subscriberProperties) {
      if (subscriberProperties == null) {
         return 0;
      }

      // Scores 2 when the subscriber is on the message's own bus, 1 when it is on another bus, and
      // 0 when its URL is unknown.
      String subscriberURL = subscriberProperties.get(RoutingProperty.MESSAGE_BUS_URL);
      if (subscriberURL == null) {
         return 0;
      } else if (subscriberURL.equals(messageProperties.get(RoutingProperty.MESSAGE_BUS_URL))) {
         return 2;
      }

      return 1;
   }


   /**
    * This base class ignores the helper and scores only on the bus URL.
    */
   @Override
   public int scoreSubscriber(RoutingCriteria subscriberProperties,
                              RoutingHelper helper) {
      //Leave it up to the receiver to make more intelligent decisions.
      return scoreSubscriber(subscriberProperties);
   }

   /**
    * @return the id of the message
    */
   public long getId() {
      return id;
   }

   /**
    * @param id id of the message
    */
   public void setId(long id) {
      this.id = id;
   }

   /**
    * @return all the key properties of the message
    */
   public RoutingCriteria getMessageProperties() {
      return messageProperties;
   }

   protected void setMessageProperties(RoutingCriteria messageProperties) {
      this.messageProperties = messageProperties;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MessageBusMessageImpl)) return false;

      MessageBusMessageImpl that = (MessageBusMessageImpl) o;

      // Equality covers the routing properties and the poster only, so messages with different ids
      // can still compare equal.
      if (messageProperties != null ? !messageProperties.equals(that.messageProperties) : that.messageProperties != null)
         return false;
      // When either poster is null, the messages are equal only if both posters are null.
      if (poster != null && that.poster != null) {
         return poster.equals(that.poster);
      } else {
         return poster == that.poster;
      }
   }

   @Override
   public int hashCode() {
      int result = (poster != null ? poster.hashCode() : 0);
      result = 31 * result + (messageProperties != null ? messageProperties.hashCode() : 0);
      return result;
   }

   /**
    * @return true if this message can be dropped, false otherwise
    */
   public boolean isTransient() {
      return isTransient;
   }

   /**
    * @param isTransient if this message can be dropped
    */
   public void setTransient(boolean isTransient) {
      this.isTransient = isTransient;
   }


   /**
    * @param deliveryAttemptLimit is the number of times the message will be delivered
    *                             to consumers before some action is taken.
    */
   protected void setConsumerDeliveryLimit(int deliveryAttemptLimit) {
      consumerDeliveryLimit = deliveryAttemptLimit;
   }


   /**
    * @return time to live in seconds. null = forever
    */
   public Long getTimeToLive() {
      return timeToLive;
   }

   /**
    * @param timeToLive = time to live in seconds
    */
   public void setTimeToLive(Long timeToLive) {
      this.timeToLive = timeToLive;
   }


   /**
    * {@inheritDoc}
    */
   public boolean isImmediatePost() {
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public MessageBusMessage deliveryFailed() {
      return null;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isExternalServiceRequest() {
      return false;
   }

   @Override
   public Date getAttemptTime() {
      return attemptTime;
   }

   @Override
   public void setAttemptTime(Date attemptTime) {
      this.attemptTime = attemptTime;
   }

   @Override
   public Date getCreatedTime() {
      return createdTime;
   }

   @Override
   public void setCreatedTime(Date createdTime) {
      this.createdTime = createdTime;
   }

   /**
    * @param status = the message status for the message
    */
   public void setMessageStatus(Status status) {
      msgStatus = status;
   }

   /**
    * @return = the message status for the message
    */
   public Status getMessageStatus() {
      return msgStatus;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public MessageBusMessage clone() {
      // Deep copies by serializing to XML and back, so transient fields such as the creation time,
      // status and extra properties are not carried across.
      XStream stream = getXStream();
      String xmlString = stream.toXML(this);
      MessageBusMessage message = (MessageBusMessage) getXStream().fromXML(xmlString);
      // The id is copied explicitly after the round trip.
      message.setId(this.getId());
      return message;
   }

   /**
    * Creates and caches the XStream object.
    *
    * @return the XStream instance for cloning.
    */
   private XStream getXStream() {
      if (xStream == null) {
         xStream = new XStream();
      }

      return xStream;
   }

   /**
    * {@inheritDoc}
    */
   public String getCompanyName() {
      return companyName;//could be null
   }

   /**
    * {@inheritDoc}
    */
   public void setCompanyName(String companyName) {
      this.companyName = companyName;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getConsumerDeliveryLimit() {
      return consumerDeliveryLimit;
   }

   /**
    * {@inheritDoc}
    */
   public void setPriority(Priority priority) {
      // Rejects null here so that getPriority can assert that the priority is non-null.
      if (priority == null) {
         throw new IllegalArgumentException("priority null");
      }
      this.priority = priority;
   }

   /**
    * {@inheritDoc}
    */
   public Priority getPriority() {
      assert priority != null;
      return priority;
   }

   /**
    * {@inheritDoc}
    */
   public void setMessageGroup(String messageGroup) {
      // After normalizing, a non-null group is lowercased, so groups that differ only in case are
      // treated as the same group.
      this.messageGroup = StringUtility.normalize(messageGroup);
      if (this.messageGroup != null) {
         this.messageGroup = this.messageGroup.toLowerCase();
      }
   }

   /**
    * {@inheritDoc}
    */
   public String getMessageGroup() {
      // Checks the rule kept by setMessageGroup: the group is either null or a non-empty, trimmed,
      // lowercase string.
      assert messageGroup == null
            || (messageGroup.length() > 0
                && messageGroup.length() == messageGroup.trim().length()
                && messageGroup.equals(messageGroup.toLowerCase()));
      return messageGroup;
   }

   /**
    * {@inheritDoc}
    */
   public String getComponentMessageGroup() {
      return null;
   }


   /**
    * @return the organizationProfileId
    */
   public long getOrgId() {
      return orgId;
   }

   /**
    * @param orgId
    */
   public void setOrgId(long orgId) {
      this.orgId = orgId;
   }

   @Override
   public boolean attempted() {
      return attemptTime != null;
   }

   /**
    * Short-lived properties are held in a transient map, so they are lost when the message is
    * persisted or cloned.
    */
   public void setProperty(MsgProp prop, Object value) {
      if (extra == null) {
         extra = new HashMap<>();
      }
      extra.put(prop, value);
   }

   @SuppressWarnings("unchecked")
   public <T> T getProperty(MsgProp prop) {
      // Extra can be null when the message was
      // persisted to the database and then restored.
      T t = null;
      if (extra == null) {
         return t;
      }
      // The cast is unchecked; if the caller asks for the wrong type, the failure shows up at the
      // caller's assignment, not here.
      t = (T) extra.get(prop);
      return t;
   }

   @Override
   public boolean wasDeliveredToConsumer() {
      return deliveredToConsumer;
   }

   @Override
   public void deliveredToConsumer() {
      deliveredToConsumer = true;
   }

   @Override
   public boolean isInProgress() {
      // A null status, as after deserialization, counts as not in progress.
      return Status.WORKING.equals(msgStatus);
   }
}
