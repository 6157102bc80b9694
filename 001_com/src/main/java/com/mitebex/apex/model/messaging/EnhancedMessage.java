package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PredicateContainer;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.VoiceMailOptions;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Placeholder interface for the enhanced messages
 * Extends comparable for ease of sorting
 *
 */
public interface EnhancedMessage extends PredicateContainer, Comparable<EnhancedMessage> {

	/**
	 * Messages can be sorted through Comparable, and recipient, response and monitor sets each
	 * come with a "modified" setter that is called right after the plain one.
	 */
	public abstract long getId();

	public abstract long getEventId();
	
	public abstract void setEventId(long eventId);

	/**
	 * @return the Scenario
	 */
	public abstract Scenario getScenario();

	/**
	 * @param scenario the Scenario to set
	 */
	public abstract void setScenario(Scenario scenario);

	/**
	 * @return the organization
	 */
	public abstract Organization getOrganization();

	/**
	 * @param organization the organization to set
	 */
	public abstract void setOrganization(Organization organization);

	/**
	 * @return the name
	 */
	public abstract String getName();

	/**
	 * @param name the name to set
	 */
	public abstract void setName(String name);

	/**
	 * @return the description
	 */
	public abstract String getDescription();

	/**
	 * @param description the description to set
	 */
	public abstract void setDescription(String description);

	/**
	 * @return the launcher
	 */
	public abstract Person getLauncher();

	/**
	 * @param launcher the launcher to set
	 */
	public abstract void setLauncher(Person launcher);

	/**
	 * @return what round of deep contacting we are on
	 */
	public abstract int getAdditionalFillCount();

	/**
	 * @param fillCount what round of depth contacting we are on
	 */
	public abstract void setAdditionalFillCount(int fillCount);

	/**
	 * @return The form of message to send
	 */
	public abstract MessageDomain getMessageDomain();

	public abstract void setMessageDomain(MessageDomain sMessageDomain);

	/**
	 * @return the message
	 */
	public abstract String getMessage();

	/**
	 * @param message the message to set
	 */
	public abstract void setMessage(String message);

	/**
	 * @return the overrideDeviceHandling
	 */
	public abstract boolean isOverrideDeviceHandling();

	/**
	 * @param overrideDeviceHandling the overrideDeviceHandling to set
	 */
	public abstract void setOverrideDeviceHandling(boolean overrideDeviceHandling);

	/**
	 * @return the notifyInitiation
	 */
	public abstract boolean isNotifyInitiation();

	/**
	 * @param notifyInitiation the notify Initiation to set
	 */
	public abstract void setNotifyInitiation(boolean notifyInitiation);

	/**
	 * @return the notifyConclusion
	 */
	public abstract boolean isNotifyConclusion();

	/**
	 * @param notifyConclusion the conclusion notification to set
	 */
	public abstract void setNotifyConclusion(boolean notifyConclusion);

	/**
	 * @return the isTestMode
	 */
	public abstract boolean getIsTestMode();

	/**
	 * @param isTestMode the isTestMode to set
	 */
	public abstract void setIsTestMode(boolean isTestMode);

	/**
	 * @return the uniqueRecipients
	 */
	public abstract boolean isUniqueRecipients();

	/**
	 * @param uniqueRecipients the uniqueRecipients to set
	 */
	public abstract void setUniqueRecipients(boolean uniqueRecipients);

	/**
	 * Gets the duration of this message, optionally subject to display in days, hours, etc.
	 * @return duration
	 */
	public abstract int getDuration();

	/**
	 * Set the duration of this message, optionally for display in days, hours, etc.
	 * @param duration duration
	 */
	public abstract void setDuration(final int duration);

	/**
	 * Gets the duration display type for this message
	 * @return duration display type
	 */
	public abstract DurationDisplayType getDurationDisplay();

	/**
	 * Sets the duration display type for this message
	 * @param durationDisplay duration display type
	 */
	public abstract void setDurationDisplay(final DurationDisplayType durationDisplay);

	/**
	 * @return the priority
	 */
	public abstract NotificationPriority getPriority();

	/**
	 * @param priority the priority to set
	 */
	public abstract void setPriority(NotificationPriority priority);

    /**
     * The overload with no fill count leaves the fill round up to the implementation.
     */
    public abstract void addRecipient(Recipient recipient);

    /**
     * The fill count records which round of deeper contacting added this recipient, matching
     * getAdditionalFillCount.
     */
    public abstract void addRecipient(Recipient recipient, int fillCount);

    public abstract void addRecipients(Collection<Recipient> recipients);

    public abstract void removeRecipient(Recipient recipient);

    public abstract void removeRecipients(Collection<Recipient> recipients);

    public abstract boolean hasRecipient(Recipient recipient);

	/**
	 * Returns the join entries, while getRecipientsOfType returns plain Recipient objects for one
	 * category.
	 */
	public abstract Set<EnhancedMessageRecipient> getRecipients();
    
	/**
	 * Get the list of recipients matching a specific recipient category
	 * @param category recipient category
	 * @return list of recipients
	 */
	public List<Recipient> getRecipientsOfType(final RecipientCategory category);

	public abstract void setRecipients(Set<EnhancedMessageRecipient> recipients);

	/**
	 * This will always be called directly after setRecipients, it just
	 * is intended to give hibernate an action to take on clean-up. 
	 * @param modifiedRecipients
	 */
	public abstract void setModifiedRecipients(Set<EnhancedMessageRecipient> modifiedRecipients);

    public abstract void addResponse(EnhancedMessageResponse emr);

    public abstract void removeResponse(EnhancedMessageResponse emr);

    public abstract boolean hasResponse(EnhancedMessageResponse emr);

	/**
	 * @return a map of ID->Response for non-nuisance Responses 
	 */
	public abstract Map<String, EnhancedMessageResponse> getResponses();
	
	/**
	 * @return the responses, can be empty
	 */
	public abstract Collection<EnhancedMessageResponse> getOnlyResponses();

	/**
	 * Must be paired with setModifiedResponses, called directly after it.
	 */
	public abstract void setResponses(Map<String, EnhancedMessageResponse> responses);

	/**
	 * This will always be called directly after setResponses, it just
	 * is intended to give hibernate an action to take on clean-up. 
	 * @param eMessageResponses
	 */
	public abstract void setModifiedResponses(Map<String, EnhancedMessageResponse> eMessageResponses);

    public abstract void addMonitor(EnhancedMessageMonitor emm);

    public abstract void removeMonitor(EnhancedMessageMonitor emm);

    public abstract boolean hasMonitor(EnhancedMessageMonitor emm);

	public abstract Set<EnhancedMessageMonitor> getMonitors();

	public abstract void setMonitors(Set<EnhancedMessageMonitor> monitors);

	/**
	 * This will always be called directly after setMonitors, it just
	 * is intended to give hibernate an action to take on clean-up. 
	 * @param modifiedMonitors
	 */
	public abstract void setModifiedMonitors(Set<EnhancedMessageMonitor> modifiedMonitors);


	/**
	 * @return the sourceNotification
	 */
	public SourceNotification getNotification();


	/**
	 * @param sourceNotification the sourceNotification to set
	 */
	public void setNotification(SourceNotification sourceNotification);


	/**
	 * @return the halter
	 */
	public abstract Person getHalter();


	/**
	 * @param halter the halter to set
	 */
	public abstract void setHalter(Person halter);


	/**
	 * Get the username of the user who performed the last
	 * update to the message delivery state, whether via
	 * halting or modifying recipients.
	 * @return last action username
	 */
	public abstract String getLastActionUser();


	/**
	 * Set the username of the user who performed the last
	 * update to the message delivery state, whether via
	 * halting or modifying recipients.
	 * @param username last action username
	 */
	public abstract void setLastActionUser(String username);


	/**
	 * @return the completionStatus
	 */
	public abstract EnhancedMessageCompletionStatus getCompletionStatus();


	/**
	 * @param completionStatus the completionStatus to set
	 */
	public abstract void setCompletionStatus(
			EnhancedMessageCompletionStatus completionStatus);


	/**
	 * @return the completionTime
	 */
	public abstract Date getCompletionTime();


	/**
	 * @param completionTime the completionTime to set
	 */
	public abstract void setCompletionTime(Date completionTime);


	/**
	 * @return the creationTime
	 */
	public abstract Date getCreationTime();


	/**
	 * @param creationTime the creationTime to set
	 */
	public abstract void setCreationTime(Date creationTime);


	/**
	 * @param incidentId the incidentId to set
	 */
	public abstract void setIncidentId(String incidentId);


	/**
	 * @return the incidentId
	 */
	public abstract String getIncidentId();


	/**
	 * Distinct from getAdditionalFillCount, which holds only the current round of deeper
	 * contacting.
	 */
	public abstract int getTotalFillCount();


	public abstract boolean isComplete();

	/**
	 * Overrides the escalation flow.
	 */
	public abstract boolean getEscalationOverride();


	public abstract void setEscalationOverride(boolean escalationOverride);

	/**
	 * get a set of ids of the escalations that have responses.
	 */
	public abstract Set<Long> getResponseNotificationIds();

	/**
	 * Set a list of the IDs of EscalationLevels that have responses
	 *
	 */
	public abstract void setResponseNotificationIds(Set<Long> responseNotificationIds);

	/**
	 * get a list of counts for how many people contacted have responded back a 
	 * given response ID.
	 */
	public abstract Map<Long, Integer> getResponseCounts();

	/**
	 * Set a list of how many people have responded back a certain response
	 * For example, if 34 people were asked the question [arriving, cancel]
	 * a sample might be 
	 * Map<Long, Integer>
	 * 67002 -> 7
	 * 67003 -> 22
	 * In this case 67002 is a "cancel" responseID, and 67003 is a response for "arriving"
	 * 7 in this case means 7 people responded "cancel" and 22 people responded "arriving".
	 */
	public abstract void setResponseCounts(Map<Long, Integer> responseCounts);

	/**
	* Get whether or not a user is required to login before they can respond.
	*/
	public boolean isRequireAuthentication();

	/**
	* Set whether or not a user is required to login before they can respond.
	*/
	public void setRequireAuthentication(boolean requireAuthentication);

    /**
     * Get the device names this message is targeting
     */
    public Set<OrgDeviceName> getDeviceFilters();

    /**
     * Set this set to filter a notification to those devices that match names in this set
     * @param deviceFilters
     */
   
    public void setDeviceFilters(Set<OrgDeviceName> deviceFilters);

    /**
	 * Get whether or not a sms notification should bypass the introduction.
	 */
	public boolean isBypassPhoneIntro();

	/**
	 * Set whether or not a sms notification should bypass the introduction.
	 */
	public void setBypassPhoneIntro(boolean bypassPhoneIntro);


	/**
	 * @return the voiceMailOptions
	 */
	public abstract VoiceMailOptions getVoiceMailOptions();


	/**
	 * @param voiceMailOptions the voiceMailOptions to set
	 */
	public abstract void setVoiceMailOptions(VoiceMailOptions voiceMailOptions);

	/**
	 * Is a conference being initiated for this notification?
	 * @return flag indicating whether or not a conference number should be generated
	 */
	public boolean isConferenceBridge();

	/**
	 * Get the type of conference to be initiated.
	 * @return type of conference to be initiated.
	 */
    public ConferenceBridgeType getConferenceBridgeType();

    /**
     * Set the type of conference to be initiated.
     * @param conferenceBridgeType type of conference
     */
    public void setConferenceBridgeType(ConferenceBridgeType conferenceBridgeType);

    /**
     * Get the phone number of the external conference, if it's being used
     * @return external conference phone number
     */
    public String getExternalConferencePhoneNumber();

    /**
     * Set the phone number of the external conference, if it's being used
     * @param externalConferencePhone external conference phone number
     */
    public void setExternalConferencePhoneNumber(final String externalConferencePhone);

    /**
     * Get the value to add as x seconds in front of the number of the emergency bridge
     * (quabeLor) or the conference bridge
     */
    public Long getPauseBeforeBridgeNumber();

    /**
     * Set the value to add as x seconds in front of the number of the emergency bridge
     * (quabeLor) or the conference bridge
     * @param pauseBeforeBridgeNumber
     */
    public void setPauseBeforeBridgeNumber(Long pauseBeforeBridgeNumber);

    /**
     * Kept apart from getExternalConferencePhoneNumber, though both describe an external bridge.
     */
    public String getExternalBridgeNumber();

    public void setExternalBridgeNumber(String externalBridgeNumber);

    /**
     * Get the phone number to dial after the conference bridge number. This number is used for
     * determining the full bridge number when the quabeLor conference bridge is not being used.
     * @return phone number to dial after bridge number
     */
    public String getDialAfterBridgeNumber();

    /**
     * Set the phone number to dial after the conference bridge number
     * @param dialAfterBridgeNumber phone number to dial after conference bridge number
     */
    public void setDialAfterBridgeNumber(final String dialAfterBridgeNumber);

    /**
     * Is this notification using an external/third-party conference bridge?
     * @return is an external conference bridge
     */
    public boolean isExternalConferenceBridge();

    
    /**
     * File attachments sent with the message.
     */
    public Set<FileAttachment> getAttachments();

    
    public void setAttachments(Set<FileAttachment> attachments);
}
