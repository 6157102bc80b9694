package com.mitebex.apex.dao;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.Collection;
import java.util.List;

public interface SourceNotificationDAO {

	/**
	 * Method to retrieve source notification
	 *
	 * @param notificationId
	 *            - The notification id of source notification
	 *
	 * @return SourceNotification
	 *            - Source notification object
	 */
	SourceNotification getNotification(long notificationId);

	/**
	 * Method to apply saves or updates to source notification
	 *
	 * @param oldNotification
	 *            - The object of source notification
	 *
	 */
	void saveOrUpdateNotification(SourceNotification oldNotification);

	/**
	 * Returns list of recipient notification of given source notification
	 * id and selected paths
	 *
	 * @param notificationId
	 *            - The id of source notification
	 *
	 * @param selectedPaths
	 *            - List of applied filters
	 *
	 * @return List of recipient notification ID's
	 */
	public List<Long> getRelatedRecipientNotificationIds(long notificationId, List<String> selectedPaths);

	public List<SourceNotification> getSourceNotificationBySubscriptionId(long currentSubId);

	/**
	 * Returns list of source notification of given recipient
	 *
	 * @param r
	 *            - The recipient object
	 *
	 * @return Collection of source notifications
	 */
	public Collection<SourceNotification> getNotificationsWithLinkedRecipient(Recipient r);

	/**
	 * Returns Recipient Notification ids linked to SourceNotification by id "sourceNotificationId" 
	 *
	 * @return List of Recipient Notification IDs
	 */
	List<Long> getRecipientNotificationIds(long sourceNotificationId, Recipient recipient);

	/**
	 * Returns list of source notification ids of given event id
	 *
	 * @param eventID
	 *             - The id of the event
	 *
	 * @return List of notification ids
	 */
	public List<Long> getSourceNotificationIdsByEventId(long eventID);

	/**
	 * @param eventId the event id.
	 * @param onlyLockedOnes if only the locked ones should be returned.
	 * @return notification ids of the source notifications of the event with the given id.
	 * If {@code onlyLockedOnes} is true, only locked ones will be returned.
	 */
	public List<Long> getSourceNotificationIdsByEventId(long eventId, boolean onlyLockedOnes);

	public List<Long> getByEventIdResponseScript(long orgId, String eventIdFilter);

	/**
	 * Retrieve number of source Recipient notification in invoq webmatters for insert new chunk and count retrived
	 *
	 */
	public int retrieveRecipientCount(Long notificationId);

	/**
	 * Retrieve details of source recipient notification in invoq webmatters
	 *
	 * @return List of Recipient's details
	 */
	public List<Object[]> getRecipients(long notificationId,int limit);

}
