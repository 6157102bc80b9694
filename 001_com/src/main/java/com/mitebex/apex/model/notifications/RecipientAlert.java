package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.Recipient;

import java.util.List;

/**
 * interface for common fields for delivery both in a recipient notification
 * as well as a RecentAlert.  This is used in order to handle functionality 
 * for both recipient notifications and completed ones.
 */
public interface RecipientAlert extends Alert
{
	/**
	 * Primitive long, so an implementation must supply a value even where no recipient id exists.
	 */
	public abstract long getRecipientId();
	public abstract String getRecipientName();
	public abstract String getRecipientType();
	public abstract String getBrowserMessage();
	public abstract List<String> getActions();
	public abstract String getLastResponseValue();
	/**
	 * Along with the root state, ties a delivery back to the notification at the top of its chain.
	 */
	public abstract long getRootNotificationId();
	public abstract String getRootNotificationState();
	public abstract int getNumberOfAttemptsMade();
	public abstract String getStatus();
	public abstract Recipient getRecipient();
}
