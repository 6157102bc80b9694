package com.mitebex.apex.services.messaging;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.EnhancedMessage;
import com.mitebex.apex.model.messaging.EnhancedMessageMonitor;
import com.mitebex.apex.model.messaging.EnhancedMessagePredicate;
import com.mitebex.apex.model.messaging.EnhancedMessageRecipient;
import com.mitebex.apex.model.messaging.EnhancedMessageResponse;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.notifications.NotificationResponse;
import com.mitebex.apex.model.notifications.RecipientNotification;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The service that operates on {@link EnhancedMessage}s.
 */
public interface EnhancedMessageService {

    /**
     * Returns an {@link EnhancedMessage} instance.
     *
     * @return the EnhancedMessage
     */
    EnhancedMessage createEnhancedMessage();

    /**
     * Returns an {@link EnhancedMessage} instance.
     *
     * @param scenario the scenario used to create the EnhancedMessage.
     * @param creator the creator of the EnhancedMessage.
     * @return the EnhancedMessage
     */
    EnhancedMessage createEnhancedMessage(Scenario scenario, Person creator);

    /**
     * Persists and attaches an {@link EnhancedMessage} instance.
     *
     * @param enhancedMessage the enhancedMessage to persist.
     * @return the persisted enhancedMessage.
     */
    EnhancedMessage attachEnhancedMessage(EnhancedMessage enhancedMessage);

    /**
     * Persists an {@link EnhancedMessage} instance. does not attach.
     *
     * @param enhancedMessage the enhancedMessage to persist.
     */
    void persistEnhancedMessage(EnhancedMessage enhancedMessage);

    /**
     * @param id the id of the {@link EnhancedMessage} to retrieve.
     * @return the EnhancedMessage.
     */
    EnhancedMessage getEnhancedMessage(long id);

    /**
     * Gets an enhanced message by the Message's path ID.
     *
     * @param pathId the ID of the path that the message represents.
     * @return the enhanced message that is associated with a path ID. NULL if not found.
     */
    EnhancedMessage getEnhancedMessageByEvent(long pathId);

    /**
     * Returns the list of enhanced messages with the given message ids.
     *
     * @param messageIds the list of enhanced message ids to retrieve represented as Strings.
     *
     * @return a List of EnhancedMessages, or an Empty List if no enhanced messages are found.
     */
    List<EnhancedMessage> getEnhancedMessagesByIds(Collection<String> messageIds);

    /**
     * @param organization the organization in which the enhanced message is active.
     * @param name the name of the enhanced message to retrieve.
     * @return the EnhancedMessage.
     */
    EnhancedMessage getEnhancedMessageByName(Organization organization, String name);

    /**
     * Returns a list of enhanced messages for the given scenario.
     *
     * @param scenario the scenario used in the enhanced messages.
     *
     * @return List of EnhancedMessages, or an Empty List if no enhanced messages are found.
     */
    List<EnhancedMessage> getEnhancedMessagesByScenario(Scenario scenario);

    /**
     * Gets all active enhanced message by the owner.
     *
     * @param owner of the enhanced messages
     * @return a list of all enhanced messages. Empty list if none found.
     */
    List<EnhancedMessage> getActiveEnhancedMessagesByLauncher(Person owner);

    /**
     * @param enhancedMessage the enhancedMessage to delete.
     */
    void deleteEnhancedMessage(EnhancedMessage enhancedMessage);

    /**
     * Returns a list of enhanced messages for a person for the given date range, incidentId
     * and event name.
     *
     * @param person Only enhanced messages for this person
     * @param from The date from which to search
     * @param to The date to which to search.
     * @param incidentId Only for this incident id.
     * @param eventName Only enhanced messages for this event name.
     *
     * @return List of EnhancedMessages, or an Empty List if no enhanced messages are found.
     */
    List<EnhancedMessage> getEnhancedMessagesByPersonDateEventIncident(Person person,
            final Date from, final Date to, final Long incidentId, final String eventName);

    /**
     * @param id the id of the {@link EnhancedMessagePredicate} to retrieve.
     * @return the EnhancedMessagePredicate.
     */
    EnhancedMessagePredicate getEnhancedMessagePredicateById(final long id);

    /**
     * Launches an EnhancedMessage by creating a notification with a path.
     *
     * @param enhancedMessage the EnhancedMessage to launch.
     * @return the id of the launched message.
     */
    long launch(EnhancedMessage enhancedMessage);

    /**
     * Launches an EnhancedMessage by creating a notification with a path.
     *
     * @param enhancedMessage the EnhancedMessage to launch.
     * @param prevChangePath optional previous change path, may be null.
     * @param stopAfterEpicNoContacts flag to stop after converting the message.
     * @param contextId context id of the message (e.g. incident id).
     * @return the id of the launched message.
     */
    long launch(EnhancedMessage enhancedMessage, final VoiceMessage prevChangePath, boolean stopAfterEpicNoContacts,
        final Long contextId);

    /**
     * Persists and attaches an {@link EnhancedMessageRecipient} instance.
     *
     * @param emRecipient the EnhancedMessageRecipient to persist/attach.
     * @return the persisted EnhancedMessageRecipient.
     */
    EnhancedMessageRecipient attachEnhancedMessageRecipient(EnhancedMessageRecipient emRecipient);

    /**
     * Persists an {@link EnhancedMessageRecipient} instance.
     *
     * @param emRecipient the EnhancedMessageRecipient to persist
     */
    void persistEnhancedMessageRecipient(EnhancedMessageRecipient emRecipient);

    /**
     * Persists and attaches an {@link EnhancedMessageResponse} instance.
     *
     * @param emResponse the EnhancedMessageResponse to persist/attach.
     * @return the persisted EnhancedMessageResponse.
     */
    EnhancedMessageResponse attachEnhancedMessageResponse(EnhancedMessageResponse emResponse);

    /**
     * Persists an {@link EnhancedMessageResponse} instance.
     *
     * @param emResponse the EnhancedMessageResponse to persist.
     */
    void persistEnhancedMessageResponse(EnhancedMessageResponse emResponse);

    /**
     * Persists and attaches an {@link EnhancedMessageMonitor} instance.
     *
     * @param emMonitor the EnhancedMessageMonitor to persist/attach.
     * @return the persisted EnhancedMessageMonitor.
     */
    EnhancedMessageMonitor attachEnhancedMessageMonitor(EnhancedMessageMonitor emMonitor);

    /**
     * Persists an {@link EnhancedMessageMonitor} instance.
     *
     * @param emMonitor the EnhancedMessageMonitor to persist.
     */
    void persistEnhancedMessageMonitor(EnhancedMessageMonitor emMonitor);

    /**
     * Returns the number of filled recipients for the given enhanced message recipient.
     *
     * @param enhancedMessageRecipient the enhanced message recipient
     *
     * @return The number of filled recipients.
     */
    int getRecipientFillCount(EnhancedMessageRecipient enhancedMessageRecipient);

    /**
     * Returns the number of delivered recipients for the given enhanced message recipient.
     *
     * @param enhancedMessageRecipient the enhanced message recipient
     *
     * @return The number of delivered recipients.
     */
    int getRecipientDeliveredCount(EnhancedMessageRecipient enhancedMessageRecipient);

    /**
     * Gets a map of the people filled in each group.
     *
     * @param message the message we are retrieving data for
     * @return Map which contains the filled people for each group.
     */
    Map<String, List<String>> getGroupFillCounts(EnhancedMessage message);

    /**
     * Gets the number of recipients filled by the people selected in the AM.
     *
     * @param message the message we are retrieving data for
     * @return number of people filled.
     */
    int getMiscFillCount(EnhancedMessage message);

    /**
     * Gets the number of recipients delivered in the AM.
     *
     * @param message the message we are retrieving data for
     * @return number of people delivered.
     */
    int getMiscDeliveredCount(EnhancedMessage message);

    /**
     * Returns a mapping of each response to a list of people that replied the response.
     *
     * @param hm The Enhanced Message.
     * @return a response map containing the recipients for each response.
     */
    Map<String, List<Recipient>> getResponseTallyMap(EnhancedMessage hm);

    /**
     * Halts the enhanced message.
     *
     * @param enhancedMessageId the ID of the enhanced message
     * @param recipient the person halting the message.
     *
     * @return true if the message was halted, otherwise false.
     */
    boolean haltEnhancedMessage(long enhancedMessageId, Person recipient);

    /**
     * Halts the enhanced message.
     *
     * @param enhancedMessageId the ID of the enhanced message
     * @param recipient the person halting the message.
     * @param deviceType the device type.
     *
     * @return true if the message was halted, otherwise false.
     */
    boolean haltEnhancedMessage(long enhancedMessageId, Person recipient, DeviceType deviceType);

    /**
     * Gets the first valid response.
     *
     * @param subscriber the subscriber to fetch the response for.
     * @param additionalClockedOutGroups additional groups considered clocked out.
     * @return the response or null if no valid response.
     */
    NotificationResponse getFirstValidResponse(RecipientNotification subscriber, Collection<String> additionalClockedOutGroups);
}
