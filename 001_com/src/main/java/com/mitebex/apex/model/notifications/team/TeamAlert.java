/*
 * Recipient alert that also exposes the alerts of its worker members.
 */
package com.mitebex.apex.model.notifications.team;

import com.mitebex.apex.model.notifications.RecipientAlert;

import java.util.Collection;

public interface TeamAlert extends RecipientAlert {
	
	public Collection<RecipientAlert> getWorkerNotifications();
}
