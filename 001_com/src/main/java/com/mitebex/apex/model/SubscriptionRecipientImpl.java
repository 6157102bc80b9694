/*
 * Wraps a single Recipient for a subscription and exposes its id, display name and category. When
 * no recipient is set, the getters return 0, an empty string or null instead. Equality, hashing
 * and the default ordering all follow the wrapped recipient.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.type.Cacheable;

import java.util.Comparator;
import java.util.List;

/**
 * This class defines a Recipient associated with a particular Subscription.  
 */
public class SubscriptionRecipientImpl extends AlarmPointObject implements SubscriptionRecipient, Cacheable {

	private static final long serialVersionUID = 4626181869095880301L;

	private Recipient recipient;

	/**
	 * Create an empty SubscriptionRecipient.
	 */
	public SubscriptionRecipientImpl() {
	}
	
	/**
	 * The recipient may be null, since each getter below checks for that case.
	 */
	public SubscriptionRecipientImpl(Recipient recipient) {
		this.recipient = recipient;
	}
	
	public Recipient getRecipient() {
		return recipient;
	}
	
	public long getRecipientId() {
		if (getRecipient() != null) {
			return getRecipient().getId();
		}
			
		return 0;
	}
	
	public String getRecipientName() {
		if (getRecipient() != null) {
			return getRecipient().getDisplayName();
		}
		
		return "";
	}
	
	public RecipientCategory getRecipientCategory() {
		if (getRecipient() != null) {
			return getRecipient().getCategory();
		}
		
		return null;
	}
	
	public void setRecipient(Recipient recipient) {
		this.recipient = recipient;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SubscriptionRecipientImpl)) return false;

		SubscriptionRecipientImpl that = (SubscriptionRecipientImpl) o;

		// Two wrappers are equal when their recipients are equal by Recipient.equals, or when both
		// are empty. hashCode mirrors this and gives 0 for an empty wrapper.
		if (recipient != null ? !recipient.equals(that.recipient) : that.recipient != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return recipient != null ? recipient.hashCode() : 0;
	}

    public List<Object> registerRequired() {
        return createRequiredList(getRecipient());
    }

    public static Comparator<SubscriptionRecipient> getDefaultComparator() {
        return new DefaultSubscriptionRecipientComparator();
    }

    public static class DefaultSubscriptionRecipientComparator implements Comparator<SubscriptionRecipient> {

        public int compare(SubscriptionRecipient recipient1, SubscriptionRecipient recipient2) {
            if (recipient1 != null && recipient2 != null) {
                // Compares display names, ignoring case. An empty wrapper reads as an empty name,
                // so it sorts before any named recipient. A null argument throws
                // ClassCastException.
                return recipient1.getRecipientName().compareToIgnoreCase(recipient2.getRecipientName());
            }

            throw new ClassCastException(new LogProxy(DefaultSubscriptionRecipientComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
        }
    }

}
