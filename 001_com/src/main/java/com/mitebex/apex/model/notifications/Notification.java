/*
 * Declares the contract for a notification that lives in a parent/child tree and carries a
 * category, a type, per-device content and a delivery status. It is driven by NotificationEvent
 * objects through process and publish. NotificationBase supplies the tree, status and type logic
 * and leaves process and publish to subclasses. A tree is built with addChild, which also sets the
 * child's parent, and addChildrenToIndex flattens a subtree into an id-keyed map. Through
 * Comparable, NotificationBase sorts notifications newest creation date first.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.component.broker.process.scriptObjects.UserSessionStatus;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.notification.resolution.engine.Node;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.quabelor.model.content.ContentNotification;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class contains the information needed to notify a Recipient or group of Recipients of an Event.
 *
 */
public interface Notification extends Node, Comparable<Notification>, Alert, ContentNotification {

    public void setId(long id);

    public void setCreationDate(Date date);

    public Iterator<Notification> getChildrenIterator();

    public Set<Notification> getChildren();

    public void setChildren(Set<Notification> children);

    public Notification getParent();

    public void setParent(Notification parent);

    public Notification removeChild(Notification child);

    public boolean addChild(Notification node);

    /**
     * In NotificationBase this walks the whole subtree below the receiver, but not the receiver
     * itself, and throws when an id is already present in the map.
     */
    public void addChildrenToIndex(ConcurrentHashMap<Long, Notification> notificationIndex);

    public void process(NotificationEvent event);

    /**
     * Unlike process, this hands back a set of notifications; both are abstract in
     * NotificationBase, so what they do is up to each subclass.
     */
    public Set<Notification> publish(NotificationEvent event);

    public boolean isRecipientNotification();

    public NotificationCategory getCategory();

    public void setEvent(Event event);

    public Map<DeviceType, NotificationCommodity> getDeviceContent();

    public void setDeviceContent(Map<DeviceType, NotificationCommodity> deviceContent);

    public boolean isActiveState();

    public boolean isCompleted();

    public void setDeliveryStatus(DeliveryStatus deliveryStatus);

    public long getVersion();

    public void setFailureType(UserSessionStatus failureType);

    public UserSessionStatus getFailureType();

    public String getDebugString();

    public void setCompanyName(String companyName);

    public boolean isTerminated();

    public void terminate();

    public void setDeliveryStatusChangedDate(Date date);

    /**
     * NotificationBase leaves the type null until it is set; a null type counts as neither
     * initiation, conclusion nor subscription.
     */
    public NotificationType getType();
    
    public void setType(NotificationType type);
    
    public boolean isInitiation();
    
    public boolean isConclusion();
    
    public boolean isInitiationOrConclusion();
    
    public Set<Long> getChildIds();
    
    public Long getSubscriptionId();
    
    public void setSubscriptionId(Long id);
    
    public void setOneWaySubscription(Boolean oneWaySubscription);
    
    public String buildDescriptionString();
    
}
