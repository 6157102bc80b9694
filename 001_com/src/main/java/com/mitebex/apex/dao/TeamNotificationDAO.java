/*
 * Declares reads and saves of TeamNotification records, two int counts taken relative to a given
 * Notification, and a list of notifications for a Team.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.team.TeamNotification;

import java.util.List;

public interface TeamNotificationDAO {

    TeamNotification getNotification(long id);

    void saveOrUpdateNotification(TeamNotification notification);

    int unAttemptedChildCount(TeamNotification notification, Notification person);

    int nonFailedChildCount(TeamNotification notification, Notification recipient);

    List<TeamNotification> retrieveRelatedNotifications(Team team);
}
