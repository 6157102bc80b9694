/*
 * Implements the notification tree, identity, lazy collections, the delivery-status state machine
 * and the type and category checks, leaving process and publish to subclasses. Identity rests on a
 * random UUID string assigned in the constructor; equals and hashCode use only that string, so two
 * objects with the same database id but different UUIDs are unequal. The tree links, event, device
 * content and services are transient, which is why their getters create empty collections on
 * demand. A new instance starts in NOTIFYING, and later status changes pass through
 * setDeliveryStatus.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.component.broker.process.scriptObjects.UserSessionStatus;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.node.RecipientService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.TeamService;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

public abstract class NotificationBase extends AlarmPointModelObject implements Notification {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion-ordered set created on first access, so callers never see null even after Java
     * deserialization skips this transient field.
     */
    private transient Set<Notification> children;

    /**
     * Kept apart from children; no method here fills it from or keeps it in step with the children
     * set.
     */
    private transient Set<Long> childIds;

    private transient Notification parent;

    private Date creationDate;

    /**
     * The sole input to equals and hashCode; set to a random UUID in the constructor.
     */
    private String internalUUID;

    private NotificationCategory category;

    private transient Event event;

    private transient Map<DeviceType, NotificationCommodity> deviceContent;

    private DeliveryStatus deliveryStatus;

    private long version;

    private transient AuditService auditService;

    private transient RecipientService recipientService;

    private transient TeamService teamService;

    private UserSessionStatus failureType;

    private String companyName;

    private Date deliveryStatusChangedDate;
    
    private NotificationType type;
    
    private Long subscriptionId;
    
    /**
     * A Boolean so it can stay unset; isOneWaySubscription treats null as false.
     */
    private Boolean oneWaySubscription;
    

    /**
     * @return the companyName
     */
    @Override
    public String getCompanyName() {
        return companyName;
    }

    /**
     * @param companyName the companyName to set
     */
    @Override
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public NotificationBase() {
        // The UUID must exist before the object goes into any hash-based set, because hashCode
        // reads it.
        setInternalUUID(UUID.randomUUID().toString());
        // deliveryStatus is still null here, so the first branch of setDeliveryStatus accepts
        // NOTIFYING and stamps the change date.
        setDeliveryStatus(DeliveryStatus.NOTIFYING);
    }

    @Override
    public Date getCreationDate() {
        // With no date set, the first read fixes the creation date to now, so it is the time of
        // first access, not of construction.
        if (creationDate == null) {
            setCreationDate(new Date());
        }
        return creationDate;
    }

    @Override
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public Iterator<Notification> getChildrenIterator() {
        if (children == null) {
            children = new LinkedHashSet<Notification>();
        }
        return children.iterator();
    }

    @Override
    public Set<Notification> getChildren() {
        if (children == null) {
            children = new LinkedHashSet<Notification>();
        }
        return children;
    }

    @Override
    public Set<Long> getChildIds() {
        if (childIds == null) {
            childIds = new HashSet<Long>();
        }
        return childIds;
    }

    @Override
    public Set<Notification> getChildrenRecursive() {
        // Pre-order walk of all descendants, each one added before its own children; the receiver
        // itself is not in the result.
        Set<Notification> result = new LinkedHashSet<Notification>();
        Iterator<Notification> rootLevelChildren = getChildrenIterator();
        while (rootLevelChildren.hasNext()) {
            fillChildrenRecursive(result, rootLevelChildren.next());
        }
        return result;
    }

    @Override
    public Collection<Alert> getChildAlerts() {
        // Copies the direct children into a new set, so changes to the result do not touch the
        // tree.
        Set<Alert> result = new LinkedHashSet<Alert>();
        Set<Notification> ntfns = getChildren();
        for (Notification ntfn : ntfns) {
            result.add(ntfn);
        }
        return result;
    }

    @Override
    public Collection<Alert> getChildAlertsWithSubscriptions() {
        // not supported in this implementation
        return getChildAlerts();
    }

    private void fillChildrenRecursive(Set<Notification> result, Notification root) {
        Iterator<Notification> childIter = root.getChildrenIterator();
        // Adding the root before descending gives pre-order; the LinkedHashSet drops a
        // notification reached twice but keeps its first position.
        result.add(root);
        while (childIter.hasNext()) {
            fillChildrenRecursive(result, childIter.next());
        }
    }

    @Override
    public void setChildren(Set<Notification> children) {
        // Null is refused so that the lazy getters and addChild can rely on a non-null set once
        // one has been assigned.
        if (children == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.NULL_CHILD));
        }
        this.children = children;
    }

    public void setChildIds(Set<Long> childIds) {
        this.childIds = childIds;
    }

    @Override
    public void setParent(Notification newParent) {
        // Only a direct self-link is refused; deeper loops are not checked.
        if (newParent == this) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.PARENT_SELF));
        }
        this.parent = newParent;
    }

    @Override
    public Notification getParent() {
        return parent;
    }

    @Override
    public long getParentId() {
        if (parent == null) {
            // Zero means no parent, matching getEventId, which also returns 0 when no event is
            // set.
            return 0;
        }
        return parent.getId();
    }

    @Override
    public Notification removeChild(Notification child) {
        // The child's parent is cleared even if it was not in this set.
        getChildren().remove(child);
        child.setParent(null);
        return child;
    }

    @Override
    public boolean addChild(Notification child) {
        boolean retVal;
        // getChildren() creates the set if needed, so the direct use of the field on the next line
        // is never null; a child already present is neither added again nor re-parented.
        if (!getChildren().contains(child)) {
            retVal = children.add(child);
            child.setParent(this);
        } else {
            retVal = false;
        }
        return retVal;
    }

    @Override
    public void addChildrenToIndex(ConcurrentHashMap<Long, Notification> notificationIndex) {
        Iterator<Notification> children = getChildrenIterator();
        while (children.hasNext()) {
            Notification child = children.next();
            // put returns the previous mapping, so a non-null result means the id was already
            // indexed; by then the new child has replaced the old entry, and the exception stops
            // the walk partway.
            if (notificationIndex.put(child.getId(), child) != null) {
                throw new AlarmPointInvalidArgumentException(logString(LogMessages.DUPL_ADD_NOTIF));
            }
            child.addChildrenToIndex(notificationIndex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Subclasses inherit this check, so notifications of different subclasses with the same
        // UUID compare equal.
        if (!(o instanceof NotificationBase)) {
            return false;
        }

        final NotificationBase other = (NotificationBase) o;

        return StringUtils.equals(internalUUID, other.internalUUID);
    }

    @Override
    public NotificationCategory getCategory() {
        return category;
    }

    public void setCategory(NotificationCategory category) {
        this.category = category;
    }

    @Override
    public boolean isRecipientNotification() {
        // Needs a category set; a null category makes this and the is*Notification checks below
        // throw NullPointerException.
        return getCategory().isRecipientCategory();
    }

    @Override
    public boolean isGroupNotification() {
        return getCategory().equals(NotificationCategory.GROUP);
    }

    @Override
    public boolean isTeamNotification() {
        return getCategory().equals(NotificationCategory.TEAM);
    }

    @Override
    public boolean isDeviceNotification() {
        return getCategory().equals(NotificationCategory.DEVICE);
    }

    @Override
    public boolean isPersonNotification() {
        return getCategory().equals(NotificationCategory.PERSON);
    }

    @Override
    public abstract void process(NotificationEvent event);

    @Override
    public abstract Set<Notification> publish(NotificationEvent event);

    @Override
    public Event getEvent() {
        return event;
    }

    @Override
    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public long getEventId() {
        if (getEvent() == null) {
            return 0;
        }
        return getEvent().getId();
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        // Every subclass reports NotificationBase as its model class, not its own class.
        return NotificationBase.class;
    }

    @Override
    public int compareTo(Notification o) {
        // The argument is compared with this, not the other way round, so sorting puts newer
        // notifications first; e.g. with this created at 10:00 and o at 11:00 the result is
        // positive and o sorts ahead.
        return o.getCreationDate().compareTo(this.getCreationDate());
    }

    @Override
    public Map<DeviceType, NotificationCommodity> getDeviceContent() {
        if (deviceContent == null) {
            deviceContent = new HashMap<DeviceType, NotificationCommodity>();
        }
        return deviceContent;
    }

    @Override
    public void setDeviceContent(Map<DeviceType, NotificationCommodity> deviceContent) {
        this.deviceContent = deviceContent;
    }

    @Override
    public DeliveryStatus getDeliveryStatus() {
        return deliveryStatus;
    }

    /**
     * Applies the new status only for the allowed transitions from the current one; an unset or NOT_DELIVERED
     * status accepts any new value.
     *
     * @param ds
     */
    @Override
    public void setDeliveryStatus(DeliveryStatus ds) {
        // Any change that is not listed is ignored silently and the change date stays as it was;
        // e.g. from DEVICE_READ a request for DELIVERED does nothing, and RESPONDED accepts no
        // further change at all.
        if (deliveryStatus == null || deliveryStatus == DeliveryStatus.NOT_DELIVERED) {
            deliveryStatus = ds;
            setDeliveryStatusChangedDate(new Date());
        } else if (deliveryStatus == DeliveryStatus.NOTIFYING) {
            deliveryStatus = ds;
            setDeliveryStatusChangedDate(new Date());
        } else if (deliveryStatus == DeliveryStatus.DELIVERED
            && (ds == DeliveryStatus.RESPONDED
                || ds == DeliveryStatus.DEVICE_DELIVERED
                || ds == DeliveryStatus.DEVICE_READ
                || ds == DeliveryStatus.FAILED)) {
            deliveryStatus = ds;
            setDeliveryStatusChangedDate(new Date());
        } else if (deliveryStatus == DeliveryStatus.DEVICE_DELIVERED
            && (ds == DeliveryStatus.DEVICE_READ
                || ds == DeliveryStatus.RESPONDED
                || ds == DeliveryStatus.FAILED)) {
            deliveryStatus = ds;
            setDeliveryStatusChangedDate(new Date());
        } else if (deliveryStatus == DeliveryStatus.DEVICE_READ
            && ds == DeliveryStatus.RESPONDED) {
            deliveryStatus = ds;
            setDeliveryStatusChangedDate(new Date());
        } else if (deliveryStatus == DeliveryStatus.FAILED
            && (ds == DeliveryStatus.RESPONDED
                || ds == DeliveryStatus.DEVICE_DELIVERED
                || ds == DeliveryStatus.DEVICE_READ
                || ds == DeliveryStatus.DELIVERED)) {
            deliveryStatus = ds;
            setDeliveryStatusChangedDate(new Date());
        }
    }

    public String getInternalUUID() {
        return internalUUID;
    }

    public void setInternalUUID(String internalUUID) {
        this.internalUUID = internalUUID;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal objects share a hash code.
        return internalUUID == null ? 0 : internalUUID.hashCode();
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    public RecipientService getRecipientService() {
        return recipientService;
    }

    public void setRecipientService(RecipientService recipientService) {
        this.recipientService = recipientService;
    }

    public TeamService getTeamService() {
        return teamService;
    }

    public void setTeamService(TeamService teamService) {
        this.teamService = teamService;
    }

    @Override
    public void setFailureType(UserSessionStatus failureType) {
        this.failureType = failureType;

    }

    @Override
    public UserSessionStatus getFailureType() {
        return failureType;
    }

    @Override
    public String getDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Notification Id=");
        sb.append(getId());
        sb.append(", Event Id=");
        sb.append(getEventId());
        sb.append(", Creation Date=");
        sb.append(getCreationDate());
        sb.append(", Category=");
        sb.append(getCategory());
        sb.append(", Parent Id=");
        Notification parent = getParent();
        // A missing parent is printed as the word null, not 0 as getParentId gives.
        sb.append(parent == null ? null : parent.getId());
        return sb.toString();
    }

    public static Notification getImplementation(Notification notification) {
        // Hibernate may hand out a lazy proxy in place of the entity; this returns the loaded
        // object behind it, forcing initialisation if needed.
        if (notification instanceof HibernateProxy) {
            HibernateProxy proxy = (HibernateProxy) notification;
            LazyInitializer initializer = proxy.getHibernateLazyInitializer();
            return (Notification) initializer.getImplementation();
        } else {
            return notification;
        }
    }

    @Override
    public String toString() {
        // Commons-lang reflection skips transient fields by default, so the children, parent and
        // event links are left out of the output.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public Date getDeliveryStatusChangedDate() {
        return deliveryStatusChangedDate;
    }

    @Override
    public void setDeliveryStatusChangedDate(Date deliveryStatusChangedDate) {
        this.deliveryStatusChangedDate = deliveryStatusChangedDate;
    }

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }
    
    @Override
    public boolean isInitiation() {
       return getType() == NotificationType.INITIATION;
    }
    
    @Override
    public boolean isConclusion() {
        return getType() == NotificationType.CONCLUSION;
    }
    
    @Override
    public boolean isSubscription() {
        return getType() == NotificationType.SUBSCRIPTION;
    }
    
    @Override
    public boolean isDirect() {
        // A null type also counts as direct, since it equals neither SUBSCRIPTION, INITIATION nor
        // CONCLUSION.
        return !isSubscription() && !isInitiationOrConclusion();
    }
    
    @Override
    public boolean isInitiationOrConclusion() {
        return isInitiation() || isConclusion();
    }
    
    @Override
    public Long getSubscriptionId() {
        return subscriptionId;
    }
    
    @Override
    public void setSubscriptionId(Long id) {
        subscriptionId = id;
    }
    
    @Override
    public boolean isOneWaySubscription() {
        // Only a SUBSCRIPTION type can be one-way; e.g. a DIRECT-typed notification with the flag
        // set to true still returns false.
        return isSubscription() && oneWaySubscription != null && oneWaySubscription;
    }
    
    @Override
    public void setOneWaySubscription(Boolean oneWaySubscription) {
        this.oneWaySubscription = oneWaySubscription;
    }
    
    @Override
    public String buildDescriptionString() {
        // Requires an event to be set, because the company id is read from it without a null
        // check.
        return getClass().getSimpleName()
            + ": orgId="
            + getEvent().getCompanyId()
            + " eventId="
            + getEventId()
            + " notificationId="
            + getId()
            + " parentId="
            + getParentId()
            + " category="
            + getCategory();
    }
}
