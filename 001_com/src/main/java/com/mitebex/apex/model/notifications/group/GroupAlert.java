package com.mitebex.apex.model.notifications.group;

import com.mitebex.apex.model.notifications.RecipientAlert;

import java.util.Collection;

/**
 * This interface is used to represent a  {@link GroupNotification}.<BR>
 */
public interface GroupAlert extends RecipientAlert
{

    /**
     * @return the notifications of the workers reached through this group
     */
    public Collection<RecipientAlert> getWorkerNotifications();
    
    /**
     * Implementations shown report completion only once the notification is DELINKED.
     */
    public boolean isCompleted();

}
