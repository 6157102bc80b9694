package com.mitebex.apex.model;

/**
 * This interface defines the Recipient associated with a particular
 * Subscription. 
 */
public interface SubscriptionRecipient {
	/**
	 * Every convenience getter below reads from this one wrapped recipient.
	 */
	Recipient getRecipient();
	long getRecipientId();
	String getRecipientName();
	RecipientCategory getRecipientCategory();

	void setRecipient(Recipient recipient);
}
