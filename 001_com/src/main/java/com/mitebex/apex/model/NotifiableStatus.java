package com.mitebex.apex.model;

/**
 * This class represents the notifiableStatus definitions for a possible scenario expansion.
 */
public enum NotifiableStatus {
	/** Target is notifiable. */
	NOTIFIABLE,
	/** Target is in an InActive Organization. */
	INACTIVE_ORGANIZATION,
	/** Target is InActive. */
	INACTIVE_RECIPIENT,
	/** Target is in an InActive Site. */
	INACTIVE_SITE,
	/** Target has no children and cannot be included in a broadcast scenario. */
	EMPTY_CHILDREN
}
