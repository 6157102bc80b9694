/*
 * Declares two accessors: a boxed person id, and a flag that says whether a dispatch is a
 * call-to-join live notification.
 */
package com.mitebex.apex.model.notifications.live;

public interface CallToJoinDispatchLiveNotification {

  Long getPersonId();

  boolean isCallToJoinLiveNotification();
}
