/*
 * Declares the contract for a notification aimed at a single recipient by joining the Notification
 * and RecipientAlert contracts. It adds links to a source notification, a subscription and
 * ancestor recipient notifications. It also adds delivery flags, ordering and escalation data,
 * recorded responses and device-specific content. Implementations supply all behavior; the
 * interface fixes only names, types and getter and setter pairs.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.TeamEscalationType;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.quabelor.reb.client.panel.ResponseChoiceAction;

import java.util.Date;
import java.util.List;

/**
 * A unit of work to be delivered to a single recipient.
 *
 */
public interface RecipientNotification extends Notification, RecipientAlert
{
	public void setRecipient(Recipient recipient);
	
	/**
	 * Declared separately from getRecipient in RecipientAlert and from setRecipient above; the
	 * interface does not state how they relate.
	 */
	public Recipient getIntendedRecipient();

	public SourceNotification getSourceNotification();

	public void setSourceNotification(SourceNotification sourceNotification);

	public Subscription getRelatedSubscription();

	/**
	 * The parent, grandparent and ancestor lookups all return RecipientNotification, and two of
	 * them also have name-only forms.
	 */
	public RecipientNotification getParentRecipientNotification();

	public RecipientNotification getGrandParentRecipientNotification();

	public RecipientNotification getAncestorRecipientNotification();

	public String getParentRecipientNotificationName();
	
	public String getGrandParentRecipientNotificationName();

	/**
	 * Delivered, active, attempted, escalated and allow-duplicated are each exposed as an is/set
	 * boolean pair.
	 */
	public boolean isDelivered();

	public void setDelivered(boolean isDelivered);

	public boolean isActive();

	public void setActive(boolean isActive);

	public boolean isAttempted();

	public void setAttempted(boolean isAttempted);

	public boolean isEscalated();

	public void setEscalated(boolean isEscalated);

	public boolean isAllowDuplicated();

	public void setAllowDuplicated(boolean isAllowDuplicated);

	public Long getLastUpdateRecipientId();

	public Date getLastUpdateDate();
	
	public String getFormattedLastUpdateDate();

	public NotificationCommodity getGenericContent();

	public long getEventId();
	
	public String getEventDomainName();

	public int getOrder();

	public void setOrder(int order);

	/**
	 * Takes the response text, its time, the device type it came from and a Contribution.
	 * getReply, getReplyTime and getReplyDeviceType return values of the first three kinds.
	 */
	public void addNotificationResponse(String response, Date responseTime, DeviceType deviceType,Contribution i_contribution);

	public String getReply();

	public Date getReplyTime();

	public DeviceType getReplyDeviceType();

	public List<NotificationResponse> getNotificationResponses();

	/**
	 * Content is selected by DeviceType here, while browser content and generic content take no
	 * argument.
	 */
	public NotificationCommodity getContent(DeviceType deviceType);
	
	public NotificationCommodity getBrowserContent();

	public int getEscalationLevel();

	public void setEscalationLevel(int escalationLevel);

	public TeamEscalationType getEscalationType();

	public void setEscalationType(TeamEscalationType escalationType);

	/**
	 * Builds content from an event context for a given device owner and device type, unlike
	 * getContent, which takes only a device type.
	 */
	public NotificationCommodity generateDeviceContent(NotificationEventContext notificationContext, Recipient deviceOwner, DeviceType deviceType) ;

	/**
	 * @return the contentGenerator
	 */
	public NotificationContentGenerator getContentGenerator();

	/**
	 * @param contentGenerator the contentGenerator to set
	 */
	public void setContentGenerator(
			NotificationContentGenerator contentGenerator);
	

	public Date getTargetDate();

	public void setTargetDate(Date targetDate);
	
	public void setLastResponseValue(String lastResponseValue);
	
	public Date getLastResponseReceived() ;

	public void setLastResponseReceived(Date lastResponseReceived); 
	
	public Contribution getLastResponseContribution();
	
	public void setLastResponseContribution(Contribution contribution);	

	public boolean isTrackPerformance();
	public void setTrackPerformance(boolean i_trackPerformance);
	
	public Date getFirstScheduled();
	public void setFirstScheduled(Date i_firstScheduled);

	public boolean isHasPeerEscalation();
	public void setHasPeerEscalation(boolean i_hasPeerEscalation);

	public boolean isHasManagerEscalation();
	public void setHasManagerEscalation(boolean i_hasManagerEscalation);

	/**
	 * Takes the same TeamEscalationType as setEscalationType; the peer and manager escalation
	 * flags above are separate booleans.
	 */
	public void processEscalationOccurred(TeamEscalationType i_escalationType);
	
	public int getInvalidResponseCount();
	public void setInvalidResponseCount(int i_invalidResponseCount);

	/**
	 * Produces a Contribution from a context and a response string; this is the same type that
	 * setLastResponseContribution stores.
	 */
	public Contribution determineResponseContribution(NotificationEventContext context, String response);

	public ResponseChoiceAction getDelinkReason();
}
