/*
 * Read-only notification contract with an id, a parent id, a category, and flags for subscription,
 * one-way subscription and direct notifications.
 */
package com.quabelor.model.content;

import com.mitebex.apex.model.notifications.NotificationCategory;

public interface ContentNotification
{

   long getId();

   boolean isSubscription();

   boolean isDirect();

   long getParentId();

   NotificationCategory getCategory();

   boolean isOneWaySubscription();

}
