/*
 * Describes which notifications a stream includes: a flag for direct notifications and an optional
 * list of subscription domain ids. The list may stay null, and hasSubscriptionDomains treats null
 * and empty alike. addSubscriptionDomainId creates the list on first use, so callers need not set
 * it first.
 */
package com.quabelor.reb.client.reporting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationStreamFilter implements Serializable {
	private static final long serialVersionUID = -502561729513874640L;

	/**
	 * Defaults to true, and the no-argument constructor keeps that default.
	 */
	private boolean includeDirectNotification = true;
	private List<Long> subscriptionDomainIds;

	public NotificationStreamFilter() {

	}

	public NotificationStreamFilter(boolean includeDirectNotification) {
		// Passes null for the list, so no domains are set until one is added or a list is set.
		this(includeDirectNotification, null);
	}

	public NotificationStreamFilter(boolean includeDirectNotification, List<Long> subscriptionDomainIds) {
		this.includeDirectNotification = includeDirectNotification;
		this.subscriptionDomainIds = subscriptionDomainIds;
	}

	public boolean hasSubscriptionDomains() {
		return (subscriptionDomainIds != null && !subscriptionDomainIds.isEmpty());
	}

	/**
	 * A null id is ignored; a list created here is an ArrayList, so adding the same id twice keeps
	 * both copies.
	 */
	public void addSubscriptionDomainId(Long subscriptionDomainId) {
		if (subscriptionDomainId != null) {
			if (this.subscriptionDomainIds == null) {
				this.subscriptionDomainIds = new ArrayList<Long>();
			}
			this.subscriptionDomainIds.add(subscriptionDomainId);
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("\nNotificationStreamFilter: \n");
		result.append("includeDirectNotification: " + this.includeDirectNotification + "\n");
		result.append("subscriptionDomainIds: " + this.subscriptionDomainIds + "\n");
		return result.toString();
	}


	public boolean isIncludeDirectNotification() {
		return this.includeDirectNotification;
	}

	public void setIncludeDirectNotification(boolean includeDirectNotification) {
		this.includeDirectNotification = includeDirectNotification;
	}

	public List<Long> getSubscriptionDomainIds() {
		return this.subscriptionDomainIds;
	}

	public void setSubscriptionDomainIds(List<Long> subscriptionDomainIds) {
		this.subscriptionDomainIds = subscriptionDomainIds;
	}
}
