/*
 * Extends a recipient alert with its worker alerts and whether processing has completed.
 */
package com.mitebex.apex.model.notifications.person;

import com.mitebex.apex.model.notifications.RecipientAlert;

import java.util.Collection;

public interface PersonAlert extends RecipientAlert {

    Collection<RecipientAlert> getWorkerNotifications();

    boolean isCompleted();
}
