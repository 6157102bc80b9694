package com.mitebex.apex.component.communication.messages;

import java.util.List;

/**
 * A message requesting that pending notifications be delinked.
 */
public class DelinkNotificationsMessage extends DelayableNotificationMessage
{    
    private List<Long> notificationIds;
    private boolean shouldAddAudit;
    private String auditMessage;
    private Long eventOwnerId;
    private String eventOwnerTargetName;
    private Long eventOwnerNtfnId;
    private Long sourceNtfnId;
    
    public DelinkNotificationsMessage()
    {
        // Every instance is a delink request regardless of which constructor path created it.
        setMessageType(EventMessageType.DELINK);
    }
    
    /**
     * This override ensures that, when routing the message, that
     * it is routed based on the message group, which is the event ID.
     *
     * @param eventId the eventId
     */
    @Override
    public void setEventId(long eventId)
    {
        // The group follows the event ID, so an ID set only through the parent would leave the
        // message without a group.
        super.setEventId(eventId);
        
        // Delinks for one event share a group and are handled in order.
        this.setMessageGroup(String.valueOf(eventId));
    }

    /**
     * If this list is empty, there are no triggers waiting or started,
     * so delink all.
     * @see #getEventId().
     * @return notificationIds notificationIds
     */
    public List<Long> getNotificationIds()
    {
        return notificationIds;
    }
    
    /**
     * An empty list means delink every notification of the event.
     */
    public void setNotificationIds(List<Long> notificationIds)
    {
        this.notificationIds = notificationIds;
    }

    public boolean shouldAddAudit()
    {
        return shouldAddAudit;
    }
    
    public void setShouldAddAudit(boolean shouldAddAudit)
    {
        this.shouldAddAudit = shouldAddAudit;
    }

    public String getAuditMessage()
    {
        return auditMessage;
    }
    
    public void setAuditMessage(String message)
    {
        this.auditMessage = message;
    }
    
    public Long getEventOwnerId()
    {
        return eventOwnerId;
    }
    
    public void setEventOwnerId(Long eventOwnerId)
    {
        this.eventOwnerId = eventOwnerId;
    }
    
    public String getEventOwnerTargetName()
    {
        return eventOwnerTargetName;
    }
    
    public void setEventOwnerTargetName(String owner)
    {
        this.eventOwnerTargetName = owner;
    }
    
    public Long getEventOwnerNtfnId()
    {
        return eventOwnerNtfnId;
    }
    
    public void setEventOwnerNtfnId(Long ownerNtfnId)
    {
        this.eventOwnerNtfnId = ownerNtfnId;
    }
    
    public Long getSourceNtfnId()
    {
        return sourceNtfnId;
    }
    
    public void setSourceNtfnId(Long sourceNtfnId)
    {
        this.sourceNtfnId = sourceNtfnId;
    }
}
