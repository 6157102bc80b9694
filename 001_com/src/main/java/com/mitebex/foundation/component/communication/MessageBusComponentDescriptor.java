package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;

/**
 * Describes a MessageBus consumer (client).
 */
public class MessageBusComponentDescriptor extends FoundationObject {

   /**
    * The id of the component
    */
   private String componentId;

   /*
    * Note: the timestamp field is not persisted.  It captures a
    * timestamp during registration and deregistration.
    */
   private transient long timestamp;

   /**
    * holds the properties that are used to double check the routing
    */
   private RoutingCriteria routingCriteria;

   /**
    * Id of the MessageBusServer that is currently managing this component.  
    */
   private long messageBusId;


   /**
    * Default Constructor
    */
   public MessageBusComponentDescriptor() {
      super();
   }

   /**
    *
    * @return the id of this component descriptor
    */
   public String getComponentId() {
      return componentId;
   }

   /**
    *
    * @param componentId assigned to this component descriptor
    */
   public void setComponentId(String componentId) {
      this.componentId = componentId;
   }

   /**
    *
    * @return the URL of this component descriptor
    */
   public String getMessageBusURL() {
      // Reads the first MESSAGE_BUS_URL value from the routing criteria, so this is null until a
      // URL has been put there.
      return getRoutingCriteria().get(RoutingProperty.MESSAGE_BUS_URL);
   }

   /**
    * @param url
    */
   public void setMessageBusURL(String url) {
      // Replaces any earlier URL values; the URL is stored only in the routing criteria and has no
      // field of its own.
      getRoutingCriteria().put(RoutingProperty.MESSAGE_BUS_URL, url);
   }

   /**
    * @return the id of the server that manages the component descriptor
    */
   public long getMessageBusId() {
      return messageBusId;
   }

   /**
    * @param messageBusId of the server that manages the component descriptor
    */
   public void setMessageBusId(long messageBusId) {
      this.messageBusId = messageBusId;
   }


   /**
    *
    * @param descriptor
    * @return true if the messageBusURL between this object and other is equal
    */
   public boolean isLocalTo(MessageBusComponentDescriptor descriptor) {
      // Throws NullPointerException when this descriptor has no URL, even if the other descriptor
      // has none either.
      return getMessageBusURL().equals(descriptor.getMessageBusURL());
   }

   /**
    *
    * @param url
    * @return true if the messageBusURL equals the given URL
    */
   public boolean isLocalTo(String url) {
      // A null argument gives false, but a missing URL on this descriptor throws
      // NullPointerException.
      return getMessageBusURL().equals(url);
   }

   /**
    * @return the routingCriteria
    */
   public RoutingCriteria getRoutingCriteria() {
      // Created lazily so the URL accessors never see null, including after
      // setRoutingCriteria(null).
      if (routingCriteria == null) {
         routingCriteria = new RoutingCriteria();
      }
      return routingCriteria;
   }

   /**
    * @param routingCriteria the routingCriteria to set
    */
   public void setRoutingCriteria(RoutingCriteria routingCriteria) {
      this.routingCriteria = routingCriteria;
   }


   /**
    * checks if this object is equal to other
    */
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MessageBusComponentDescriptor)) return false;

      MessageBusComponentDescriptor that = (MessageBusComponentDescriptor) o;

      // Identity is messageBusId plus componentId only; URL, routing criteria and timestamp play
      // no part, so descriptors that differ only in those compare equal.
      if (messageBusId != that.messageBusId) return false;
      if (componentId != null ? !componentId.equals(that.componentId) : that.componentId != null) return false;

      return true;
   }

   public int hashCode() {
      int result;
      // Folds the 64-bit id into an int the way Long.hashCode does, for example 0x100000001L gives
      // 0.
      result = (int) (messageBusId ^ (messageBusId >>> 32));
      result = 31 * result + (componentId != null ? componentId.hashCode() : 0);
      return result;
   }

   public String toString() {
      // Returns null when no component id has been set.
      return getComponentId();
   }

   public long getTimestamp() {
      return timestamp;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }
}
