/*
 * Data holder for one notification event. It carries the status, the commodity payload, the origin
 * notification, the event id, a coverage date, custom fields and a set of target notification ids.
 * It adds no routing score of its own. Its only behaviour is the lazily created target set and a
 * per-instance switch for immediate posting.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ProcessNotificationEventMessage extends MessageBusMessageImpl {
    private NotificationEventStatus status;
    /**
     * Starts as an empty commodity so callers can add data without calling a setter;
     * setNotificationCommodity can still replace it, even with null.
     */
    private NotificationCommodity notificationCommodity = new NotificationCommodity();
    private long originNotificationId;
    /**
     * A HashSet, so adding the same id twice keeps a single entry.
     */
    private Set<Long> targetNotificationIds;
    private long eventId;
    /**
     * Defaults to false, meaning normal posting unless setIsImmediatePost(true) is called. Because
     * it is transient, Java serialization does not carry it.
     */
    private transient boolean isImmediatePost = false;
    private Date inCoverageDate;
    private String customFields;


    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public NotificationCommodity getNotificationCommodity() {
        return notificationCommodity;
    }

    public void setNotificationCommodity(NotificationCommodity notificationCommodity) {
        this.notificationCommodity = notificationCommodity;
    }

    public long getOriginNotificationId() {
        return originNotificationId;
    }

    public void setOriginNotificationId(long originNotificationId) {
        this.originNotificationId = originNotificationId;
    }

    public NotificationEventStatus getStatus() {
        return status;
    }

    public void setStatus(NotificationEventStatus status) {
        this.status = status;
    }

    public void addTargetNotificationId(Long targetNotificationId) {
        getTargetNotificationIds().add(targetNotificationId);
    }

    public Set<Long> getTargetNotificationIds() {
        // Recreated whenever it is null, including after setTargetNotificationIds(null), so the
        // getter never returns null.
        if(targetNotificationIds == null) {
            targetNotificationIds = new HashSet<Long>();
        }
        return targetNotificationIds;
    }

    public void setTargetNotificationIds(Set<Long> targetNotificationIds) {
        // Stores the caller's set itself, so later changes through either reference are shared.
        this.targetNotificationIds = targetNotificationIds;
    }

    public void setTargetNotificationId(Long targetNotificationId) {
        // Replaces the whole set: {4, 5} followed by setTargetNotificationId(9) leaves {9}.
        getTargetNotificationIds().clear();
        addTargetNotificationId(targetNotificationId);
    }

    @Override
    public boolean isImmediatePost() {
        return isImmediatePost;
    }

    public void setIsImmediatePost(boolean isImmediatePost) {
        this.isImmediatePost = isImmediatePost;
    }

    public void setInCoverageDate(Date inCoverageDate) {
        this.inCoverageDate = inCoverageDate;
    }

    public Date getInCoverageDate() {
        return inCoverageDate;
    }

    public void setCustomFields(String customFields)
    {
        this.customFields = customFields;
    }

    public String getCustomFields()
    {
        return customFields;
    }

}
