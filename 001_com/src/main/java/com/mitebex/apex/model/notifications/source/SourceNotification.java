package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * A notification represents the individual notification details tied to an
 * event, including devices that matches the event and has been notified.
 * </p>
 * <p>
 * A notification has a lifecycle (
 * {@link com.mitebex.apex.model.notifications.NotificationState}) which
 * describes where a particular Notification instance stands within the
 * process.</p>
 *
 */
public interface SourceNotification extends Notification {
    /**
     * Sets the set of recipients for this source notification.
     * @param recipients
     */
    void setRecipients(Set<Recipient> recipients);
    
    /**
     * Returns the recipients of this source notification.
     * @return
     */
    Set<Recipient> getRecipients();
    
    /**
     * In some scenarios there may be valid reasons not to add a recipient to a SourceNotification,
     * in such circumstances addRecipient will return false.
     * @return true if the recipient was added, else false.
     */
    boolean addRecipient(Recipient r);
    /**
     * Sets the state.
     *
     * @param state State
     */
    void setState(SourceNotificationState state);
    
    /**
     * The current state of the notification
     *
     * @return NotificationState
     */
    SourceNotificationState getState();

    /**
     * Process an event for the given notification. Based on the current state
     * the notification will transition accordingly based on the provided event.
     *
     * @param event Event
     */
    void process(NotificationEvent event);
    
    /**
     * Returns a long representing the event ID associated with the notification.
     * @return
     */
    long getEventId();
    
    /**
     * @return the eventDomainName
     */
    String getEventDomainName();
    
    /**
     * Returns the device filters for this source notification.
     * @return devicenames used in filtering
     */
    Set<String> getDeviceFilters();
    
    /**
     * Sets collection of devices used for filtering.
     * @param deviceFilters
     */
    void setDeviceFilters(Set<String> deviceFilters);
    
    /**
     * Returns if this source notification should consider devices marked as being
     * for emergency notifications.
     * @return
     */
    boolean isEmergencyDeviceUsage();
    
    /**
     * @param emergencyDeviceUsage set to true to include emergency notification devices.
     */
    void setEmergencyDeviceUsage(boolean emergencyDeviceUsage);
    
    /**
     *@return the escalationOverride 
     *Determines what escalation recipient or sourceNtfn to invoke if no response is created for notification within allotted time.
     */
    String getEscalationOverride();
    
    /**
     *@param  escalationOverride 
     *Determines what escalation recipient or sourceNtfn to invoke if no response is created for notification within allotted time.
     */
    void setEscalationOverride(String escalationOverride);
    
    /**
     * Determines whether it is valid to assume duplicate recipients. 
     * If set to true, will override the Evaluate All Scripts property on the event.
     * 
     */
    boolean isAllowDuplicateOverride();
    
    /**
     * to allow duplicate recipients
     * Determines whether it is valid to assume duplicate recipients. 
     * If set to true, will override the Evaluate All Scripts property on the event.
     * 
     */
    void setAllowDuplicateOverride(boolean allowDuplicate);

    /**
     * @return the allowDuplicate
     */
    boolean isAllowDuplicated();

    /**
     * @param allowDuplicate the allowDuplicate to set
     */
    void setAllowDuplicate(boolean allowDuplicate);
    
    /**
     * @return boolean of allowDuplicate
     */
    boolean getAllowDuplicate();

    /**
     * @return the generic content for this notification
     */
    NotificationCommodity getGenericContent();

    /**
     * @param genericContent the notification generic content to use
     */
    void setGenericContent(NotificationCommodity genericContent);
    
    /**
     * Get the value whether delays should be ignored for device(s) associated 
     * with the notification.
     *
     * @return ignoreDeviceDelays
     */
    boolean isIgnoreDeviceDelays();

    /**
     * Set the value whether delays should be ignored for device(s) associated 
     * with this notification.
     * @param ignoreDeviceDelays
     */
    void setIgnoreDeviceDelays(boolean ignoreDeviceDelays);
    
    /**
     * Determines whether the timeframe of notification non-edittable.
     *
     * @return timeframeOverride
     */
    boolean isTimeframeOverride();

    /**
     * Set the value whether the timeframe of notification non-edittable.
     * 
     * @param timeframeOverride
     */
    void setTimeframeOverride(boolean timeframeOverride);

    /**
     * Sets the identifier of the recipient last modifying the notification.
     * @param lastUpdateRecipientId identifier of the recipient last modifying the notification
     */
    void setLastUpdateRecipientId(Long lastUpdateRecipientId);
    
    /**
     * Gets the identifier of the recipient last modifying the notification.
     * @return a {@link Long} identifier corresponding to a {@link Recipient}
     */
    Long getLastUpdateRecipientId();
    
    /**
     * Gets date and time of last modification of notification.
     * @return date and time of last modification of notification.
     */
    Date getLastUpdateDate();
    
    /**
     * Sets date and time of last modification of notification.
     * @param lastUpdateDate date and time of last modification of notification.
     */
    void setLastUpdateDate(Date lastUpdateDate);
    
    /**
     * Returns the associated subscription for this notification.
     * @return the relatedSubscription
     */
    Subscription getRelatedSubscription();

    /**
     * @param relatedSubscription the relatedSubscription to set.
     */
    void setRelatedSubscription(Subscription relatedSubscription);
    
    /**
     * Returns if this source notification is currently active (i.e. not already notifying past delays and timeframes).
     * 
     * @return true if this source notification is active
     */
    boolean isActive();
    
    /**
     * Set whether this source notification should be interpreted as active.
     * @param active to set
     */
    void setActive(boolean active);
    
    /**
     * Gets the Invoqscript to be used to translate notification messages for the recipient's device.
     *
     * @return Presentation Script
     */
    Script getPresentationScript();

    /**
     * Sets the Invoqscript to be used to translate notification messages for the device.
     * @param script to set
     */
    void setPresentationScript(Script script);
    
    /**
     * Sets the script to be used for a device type to translate notification messages.
     * @param deviceType to set the presentation script for
     * @param script to use
     */
    void setDeviceTypePresentationScript(DeviceType deviceType, Script script);
    
    /**
     * Gets a map of the DeviceTypes presentation scripts on this notification.
     * @return Map of devicetype names and associated script
     */
    Map<DeviceType, Script> getDeviceTypePresentationScript();
    
    /**
     * Retrieves the presentation script to use for the given device type.
     * @param devType the device type to retrieve the script for
     * @return presentationScript the retrieved script
     */
    Script retrievePresentationScript(DeviceType devType);

    
    /**
     * Gets the Script used once the Recipients Response is complete
     * @return the response script
     */
    Script getResponseScript();

    /**
     * Sets the Script to use once the Recipients Response is complete
     * @param earlyScript Script to use
     */
    void setResponseScript(Script earlyScript);

    Event getEvent();
    void setEvent(Event event);
    
    /**
     * Generates a message for one or more recipients. The Recipients must exist
     * prior to calling this method or the Notification will not be created.
     *
     * @param targetRecipientIds Identifiers for a listing of new Notification objects 
     */
    void link(List<String> targetRecipientIds);
    
    /**
     * Retrieves set of target recipients for missed escalations behavior
     * @return targetRecipients Set of recipients who are set to be targetted
     */
    Set<String> getTargetedRecipients();
    
    /**
     * Sets value of target recipients for missed escalations behavior
     * @param targetRecipients Collection that will be set to target recipients
     */
    void setTargetedRecipients(Set<String> targetRecipients);
    
    /**
     * If true, delivery/receipt events coming from the source should be processed
     * Else, the source won't handle these events. 
     * 
     * @param handleDeliveryEvents to process delivery events coming from the source
     */
    void setHandleDeliveryEvents(boolean handleDeliveryEvents);
    boolean isHandleDeliveryEvents();
    
    /**
     * If valid, the priority and status will be applied to the sourceNotification
     * as well as any relevant pending messages
     * @param priority the priority that has been assigned to the notification
     * @return True if the notification should continue with its processing.
     */
    boolean canProcessWithCurrentPriority(NotificationPriority priority);
    
    /**
     * @return Returns the priority assigned to the notification
     */
    NotificationPriority getPriority();

    /**
     * @param priority assigned priority for the notification
     */
    void setPriority(NotificationPriority priority);

    /**
     * get the interval used to poll for a notification that has an End condition
     * @return the poll interval to use
     */
    int getPollInterval();
    
    /**
     * set the interval used to poll for a notification that has an End condition.
     * @param pollInterval The interval (in seconds) to use for the poll
     */
    void setPollInterval(int pollInterval);
    
    /**
     * get the length of time (in minutes) to poll for a notification that has an End condition
     * @return The length of time (in minutes) to poll
     */
    int getPollPeriod();
    
    /**
     * set the length of time (in minutes) to poll for a notification that has an End condition.
     * @param pollPeriod The length of time (in minutes) to poll for pending recipients
     */
    void setPollPeriod(int pollPeriod);
    
    /**
     * get the end time of a notification.
     * @return the end date at which to start cancelling a notification. Only applicable if the notification has an end script defined
     */
    Date getNotificationEndDate();
    
    /**
     * set the end time of a notification.
     * @param endDate the end date at which to start cancelling a notification. Only applicable if the notification has an end script defined
     */
    void setNotificationEndDate(Date endDate);
    
    /**
     * Takes the given notification service and looks for any associated scriptObject(s) related to the initial event, DeviceType,
     * and DeviceFilters. If any exist a set of such {@link ScriptObject ScriptObject(s)} will be returned. If none exist, then an
     * empty set will be returned.
     * 
     * @param ntfnService
     * @param interpreterFactory
     * @return
     */
    Set<ScriptObject> retrieveAssociatedScriptObjects (NotificationService ntfnService, ScriptInterpreterFactory interpreterFactory);
    
    /**
     * Retrieves associated script object key. 
     * @return scriptObjectKey if scriptObject exists associated to subscribing event, DeviceType, and DeviceFilters. 
     */
    String getScriptObjectKey();
    
    /**
     * Associates script object key that will be use to retrieve script object for this notification
     * @param scriptObjectKey
     */
    void setScriptObjectKey(String scriptObjectKey);

    /**
     * Returns the Scripts defined on the Event that this notification was created for.
     * @return the event scripts available
     */
    Set<Script> getEventScripts();
    
    /**
     * Returns the lock manager associated with this notification, so locks can be accessed by all recipients.
     * 
     * @return the lockManager
     */
    NotificationLockManager getLockManager();

    /**
     * @param lockManager the lockManager to set
     */
    void setLockManager(NotificationLockManager lockManager);
    
    /**
     * Used by the notification service to over ride the emergencyDeviceUsage flag of the source notification
     * @param emergencyDeviceUsageOverride
     */
    void setEmergencyDeviceUsageOverride(boolean emergencyDeviceUsageOverride);

    boolean isEmergencyDeviceUsageOverride();
    
    /**
     * Property to override the Event property if devices that are out of coverage are included or not.
     * @return
     */
    boolean isAllowOutOfCoverageNotifications();
    
    /**
     * see <code>isAllowOutOfCoverageNotifications</code>
     * @param allowOutOfCoverageNotifications
     */
    void setAllowOutOfCoverageNotifications(boolean allowOutOfCoverageNotifications);

    /**
     * Returns a flag that states whether the DeviceFilter set is to be used as an inclusion(false) or exclusion(true)
     * filter.
     * @return false if device filter is inclusive true if exclusive
     */
    boolean isDeviceFilteredOutByScript();

    /**
     * Sets the flag used to determine if the DeviceFilter set is inclusive or exclusive
     * @param deviceFilteredOutByScript true is set list is exclusive false if inclusive
     */
    void setDeviceFilteredOutByScript(boolean deviceFilteredOutByScript);
    
    /**
     * Set of valid others(device names)
     * @param validatedDeviceNames
     */
    void setValidatedDeviceNames(Set<String> validatedDeviceNames);
    
    /**
     * Returns a set of valid others(device names)
     * @return
     */
    Set<String> getValidatedDeviceNames();
    
    /**
     * @return list of recipients that were filtered. Empty if the notification
     * was not filtered.
     */
    List<Recipient> getFilteredRecipients();
}
