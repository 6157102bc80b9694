package com.mitebex.foundation.component.communication;

/**
 * Answers consumer-count and ownership queries, giving the node id that owns a task notification
 * or task event.
 */
public interface RoutingHelper {
	/**
	 * @return the number of consumers servicing this component
	 */
	public int getNumberOfConsumers();

	/**
	 * Gets the node id of the consumer that owns the specified task notification
	 */
	public Long getNotificationOwnerId(long taskNotificationId);

	/**
	 * Gets the node id of the consumer that owns the specified task event
	 */
	public Long getEventOwnerId(long taskEventId);
}
