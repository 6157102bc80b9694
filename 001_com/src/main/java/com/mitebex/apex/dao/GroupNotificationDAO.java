/*
 * Declares storage and queries for group notifications: lookup by id, save or update, active
 * notifications per group or per supervising person, and counts of child notifications.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.time.Group;

import java.util.Collection;
import java.util.List;

public interface GroupNotificationDAO {

    GroupNotification getNotification(long id);

    void saveOrUpdateNotification(final GroupNotification notification);

    List<GroupNotification> getActiveNotifications(Group group);

    /**
     * The active notifications of the groups the given person supervises.
     */
    Collection<GroupNotification> getActiveRelatedGroupNotifications(Person supervisor);

    /**
     * Both counts take the parent group notification and a child Notification; one counts
     * unattempted children, the other non-failed ones.
     */
    int unattemptedChildCount(GroupNotification notification, Notification childNotification);

    int nonFailedChildCount(GroupNotification notification, Notification childNotification);
}
