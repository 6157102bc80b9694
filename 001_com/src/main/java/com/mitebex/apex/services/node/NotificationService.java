package com.mitebex.apex.services.node;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.broker.process.scriptObjects.EventScriptObject;
import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.communication.messages.GenerateNotificationsMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.dao.ResponseOrder;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.time.Group;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;


import org.apache.commons.lang3.tuple.Pair;

/**
 * Contract for creating, persisting, linking, delinking and auditing notifications at every level
 * of the hierarchy (source, group, team, person, device, live). The string constants below are the
 * shared key names that callers and implementations must agree on, so renaming a value breaks
 * every map or payload written with the old key.
 */
public interface NotificationService {

    /**
     * Sentinel id meaning "no notification". A real notification id must never equal this value,
     * or callers comparing against it would treat it as absent.
     */
    public static final long INVALID_NOTIFICATION_ID = 0L;

    /**
     * Multiplier from minutes to milliseconds: 60 * 1000 = 60000. It is an int, so minutes * this
     * constant is int arithmetic. It overflows past about 35791 minutes unless one operand is
     * widened to long first.
     */
    public static final int MILLI_SECONDS_IN_MINUTES = 60 * 1000;
    /**
     * Lifetime of a conclusion notification, in minutes. Combined with the constant above it gives
     * 60 * 60000 = 3600000 ms (one hour), which still fits in an int.
     */
    public static final int CONCLUSION_NTFN_TTL_IN_MINUTES = 60;

    /**
     * Flag key in a message context. It pairs with the isNotificationBypassPhoneIntro* queries
     * below, which read the same option across a list of notifications.
     */
    public static final String MESSAGE_BYPASS_PHONE_INTRO_TOKEN = "bypassPhoneIntro";
    /**
     * Flag key in a message context. The value must match whatever reads it back on the delivery
     * side.
     */
    public static final String MESSAGE_REQUIRE_AUTHENTICATION_TOKEN = "requireAuthentication";
    /**
     * Flag key in a message context, kept alongside the other phone-delivery flags.
     */
    public static final String MESSAGE_VOICE_MAIL_TOKEN = "voiceMail";
    /**
     * Flag key in a message context, kept alongside the other delivery flags.
     */
    public static final String MESSAGE_OUTBOUND_ONLY_TOKEN = "outboundOnly";
    /**
     * Flag key in a message context, kept alongside the other escalation-related flags.
     */
    public static final String MESSAGE_ESCALATE_UNTIL_ACCEPTED_TOKEN = "escalateUntilAccepted";

    /**
     * Event domain names. Several of them are also listed in SYSTEM_EVENT_DOMAINS below, so
     * renaming one changes which events are treated as system events.
     */
    public static final String STANDARD_ADVANCED_MESSAGING_DOMAIN = "advanced_messaging";
    /**
     * Domain name; not a member of SYSTEM_EVENT_DOMAINS.
     */
    public static final String STANDARD_APPLICATIONS_DOMAIN = "applications";
    /**
     * Domain name for ordinary messages; not a member of SYSTEM_EVENT_DOMAINS.
     */
    public static final String STANDARD_MESSAGE_DOMAIN = "messaging";
    /**
     * Device-validation domain; a member of SYSTEM_EVENT_DOMAINS.
     */
    public static final String STANDARD_VALIDATE_DOMAIN = "devicevalidation";
    /**
     * Voice-recording domain; a member of SYSTEM_EVENT_DOMAINS.
     */
    public static final String STANDARD_VOICE_RECORDINGS_DOMAIN = "voicerecordings";
    /**
     * Generic-responses domain; a member of SYSTEM_EVENT_DOMAINS.
     */
    public static final String STANDARD_GENERIC_RESPONSES_DOMAIN = "generic_responses";
    /**
     * Onboarding domain; a member of SYSTEM_EVENT_DOMAINS.
     */
    public static final String STANDARD_ONBOARDING_NOTIFICATION_DOMAIN = "onboarding_notification";
    /**
     * SMS confirmation domain; a member of SYSTEM_EVENT_DOMAINS.
     */
    public static final String STANDARD_SMS_CONFIRMATION_DOMAIN = "sms_confirmation";
    /**
     * SMS deactivation domain; a member of SYSTEM_EVENT_DOMAINS.
     */
    public static final String STANDARD_SMS_DEACTIVATION_DOMAIN = "sms_deactivation";

    /**
     * Keys for the content of an injected message. Producers and consumers look values up by these
     * exact strings.
     */
    public static final String MESSAGE_RECIPIENTS_TOKEN = "recipients";
    /**
     * This holds the same string as ERROR_RESPONSE_SUBJECT. A map that carries both kinds of
     * entries can therefore hold only one subject.
     */
    public static final String MESSAGE_SUBJECT_TOKEN = "subject";
    public static final String MESSAGE_PAYLOAD_TOKEN = "payload";
    public static final String MESSAGE_VOICE_PAYLOAD_TOKEN = "voicepayload";
    public static final String MESSAGE_USERNAME_TOKEN = "username";
    public static final String MESSAGE_SENDER_TOKEN = "sender";
    public static final String MESSAGE_ORGANIZATION_TOKEN = "organization";
    /**
     * Key for a custom response panel attached to a message.
     */
    public static final String MESSAGE_CUSTOMPANEL_TOKEN = "customPanel";
    public static final String MESSAGE_FIRSTNAME_TOKEN = "firstName";
    public static final String MESSAGE_LASTNAME_TOKEN = "lastName";

    /**
     * Keys that narrow delivery to particular devices or carry a device response. They are used
     * with the device-filter setters below.
     */
    public static final String MESSAGE_DEVICEFILTER_TOKEN = "devicefilter";
    public static final String MESSAGE_DEVICETARGETNAME_TOKEN = "devicetargetname";
    public static final String MESSAGE_RESPONSE_TOKEN = "response";
    public static final String MESSAGE_DEVICENAME_TOKEN = "devicename";
    public static final String MESSAGE_ANNOUNCEMENT_TOKEN = "announcement";
    /**
     * Key under which a device validation code travels. It pairs with injectValidationMessage.
     */
    public static final String MESSAGE_VALIDATION_CODE_TOKEN = "validationcode";
    /**
     * Flag key in a message context; any reader must use this exact name.
     */
    public static final String MESSAGE_OVERRIDE_DEVICE_RESTRICTIONS_TOKEN = "overrideDeviceRestrictions";

    /**
     * Sender name used for messages that have no person as the sender.
     */
    public static final String SYSTEM_SENDER = "SYSTEM";

    /**
     * Keys for an error response payload. Subject and message share their strings with other key
     * groups in this interface.
     */
    public static final String ERROR_RESPONSE_SUBJECT = "subject";
    public static final String ERROR_RESPONSE_MESSAGE = "message";
    /**
     * Holds the event id that was terminated. It pairs with the terminationEventId argument of
     * injectErrorResponse.
     */
    public static final String ERROR_RESPONSE_TERMINATED_ID = "terminatedEventId";
    public static final String ERROR_RESPONSE_DEVICE = "device";
    /**
     * Holds the text of the prior message. It pairs with the previousMessage argument of
     * injectErrorResponse.
     */
    public static final String ERROR_RESPONSE_PREVIOUS_MSG = "previousMessage";

    /**
     * Keys used to build a voice-recording callout. They match the initiatePhoneRecordingCallOut
     * parameters.
     */
    public static final String VOICE_RECORDING_LANGUAGE_TOKEN = "language";
    public static final String VOICE_RECORDING_IS_MESSAGE_TOKEN = "isMessage";
    public static final String VOICE_RECORDING_RESOURCE_ID_TOKEN = "resourceId";
    /**
     * A key prefix, not a full key; it ends in an underscore so that a suffix can be appended.
     */
    public static final String PREDICATE_DELIMITER = "predicate_delimiter_";
    /**
     * Matches the isPlaybackOnly parameter of initiatePhoneRecordingCallOut.
     */
    public static final String VOICE_RECORDING_IS_PLAYBACK_ONLY = "isPlaybackOnly";
    /**
     * The misspelled constant name is part of the public surface; renaming it means changing every
     * reference.
     */
    public static final String VOICE_RECORIDNG_ORG_ID_TOKEN = "orgId";

    /**
     * Carries the domain argument of the longest initiatePhoneRecordingCallOut overload.
     */
    public static final String VOICE_RECORDING_EVENT_DOMAIN_TOKEN = "eventDomain";

    /**
     * Display name for the voice-recording application.
     */
    public static final String VOICE_RECORDING_APPLICATION_NAME = "Voice Recording Notifications";

    /**
     * Matches the isConferenceBridge parameter of initiatePhoneRecordingCallOut.
     */
    public static final String MESSAGE_IS_CONFERENCE_BRIDGE = "isConferenceBridge";

    /**
     * Flag key in a message context.
     */
    public static final String SMS_SHORT_CODE_COMPLIANCE = "shortCodeCompliance";
    /**
     * Domains that count as system events: validation, generic responses, onboarding, SMS
     * confirmation, SMS deactivation and voice recordings. Messaging, applications and advanced
     * messaging are deliberately outside this set. The final modifier fixes only the reference;
     * the array elements can still be reassigned.
     */
    public static final String[] SYSTEM_EVENT_DOMAINS = { STANDARD_VALIDATE_DOMAIN, STANDARD_GENERIC_RESPONSES_DOMAIN,
                                                          STANDARD_ONBOARDING_NOTIFICATION_DOMAIN, STANDARD_SMS_CONFIRMATION_DOMAIN,
                                                          STANDARD_SMS_DEACTIVATION_DOMAIN, STANDARD_VOICE_RECORDINGS_DOMAIN };

    /**
     * Looks up a live notification by its numeric id.
     */
    public LiveNotification getLiveNotificationById(long notificationId);

    public void saveOrUpdateLiveNotification(LiveNotification liveNotification);

    public DeviceNotification getDeviceNotification(long deviceNotificationId);

    public void saveOrUpdateDeviceNotification(DeviceNotification deviceNotification);

    public RecipientNotification getRecipientNotification(long notificationId);

    public Collection<RecipientNotification> getSubscribedNotifications(GroupableRecipient groupableRecipient);

    public PersonNotification getPersonNotification(long notificationId);

    /**
     * Returns only ids. The ResponseOrder argument sets the order of the returned list.
     */
    public List<Long> getActivePersonNotificationIds(long personId, ResponseOrder responseOrder);

    public List<PersonNotification> getActivePersonNotifications(Person person);

    public Collection<DeviceNotification> getDeviceNotifications(Device device);

    public GroupNotification getGroupNotification(long groupNotificationId);

    public void saveOrUpdatePersonNotification(PersonNotification personNotification);

    public TeamNotification getTeamNotification(long teamNotificationId);

    public void saveOrUpdateTeamNotification(TeamNotification teamNotification);

    public SourceNotification getSourceNotification(long sourceNotificationId);

    public void saveOrUpdateSourceNotification(SourceNotification sourceNotification);

    public List<LiveNotification> getAllNotificationsForPerson(Person person);

    /**
     * Saves this notification and, in the event that the notification represents
     * an escalation sequence - this will initiate the escalate events.
     *
     * @param notification The notification object to persist, if this represents
     * the start of an escalation sequence then the receipients will eventually
     * recieve events that notify them of this event.
     */
    public void saveOrUpdateNotification(Notification notification);

    public Notification getNotification(long notificationId);

    public LiveNotification getLiveNotificationByUuid(UUID uuid);

    public PersonNotification getNotificationByUUID(UUID uuid);

    public Notification getNotificationByUuid(String uuid);

    public NotificationEvent getNotificationEventByUuid(UUID uuid);

    public boolean processNotificationEvent(NotificationEvent event);

    /**
     * Returns an int count. The overload taking a long id does the same work when only the id is
     * at hand.
     */
    public int populateSourceRecipients(SourceNotification sourceNotification);

    public List<Recipient> getRealRecipients(Organization organization, Collection<String> recipients);

    public List<Recipient> getRecipients(Organization organization, Collection<String> recipients);

    /**
     * Id-based variant of the overload that takes a SourceNotification.
     */
    public int populateSourceRecipients(long sourceNotificationId);

    public Recipient getRecipient(long notificationId);

    /**
     * This method is used to find the <b>recipient</b> by recipient UUID within
     * the specified organization hierarchy.
     *
     * @param recipientUuid the unique string of the recipient to find.
     * @param organization the organization to perform the search within.
     *
     * @return NULL if the recipient could not be found.
     */
    public Recipient findRecipient(String recipientUuid, Organization organization);

    /**
     * This method is used to find the <b>recipient</b> by recipient UUID within
     * the specified organization hierarchy. Furthermore, since the recipient lookup
     * is being performed on behalf of a notification it will be screened using
     * the associated notification recipient script.
     * 
     * @param notification the notification owning the request to lookup the recipient.
     * @param recipientUuid the unique UUID of the recipient being sought.
     * @return NULL if the recipient could not be found.
     */
    public Recipient findRecipient(SourceNotification notification, String recipientUuid);

    public void deleteNotificationEvent(NotificationEvent notificationEvent);

    public List<NotificationEvent> getPendingNotificationEvents(Node node, int limit);

    public void saveOrUpdateNotificationEvent(NotificationEvent notificationEvent);

    /**
     * Returns the set of embedded ScriptObjectWrapper persistent keys (objects
     * that are stored as 'keys' in the notification entry).
     * @param rootNotificationId The id of the notification to return all related
     * recipient objects for.
     * 
     * @return The set of unique recipient persistent keys representing recipient
     * object references.
     */
    public Set<String> getAssociatedScriptObjectKeys(long rootNotificationId);

    /**
     * Returns the list of recipient notification ids that relate to the provided notification
     * and the given recipients.
     * @param notificationId The notification id of the notification to search for
     * related recipient notifications.
     * @param recipientUuids The list of recipient uuids to evaluate.
     * 
     * @return The list of unique ids representing the recipient notifications that
     * are associated with the given notification and matching the provided set of 
     * recipients.
     */
    public List<Long> getRelatedRecipientNotificationIds(long notificationId, final List<String> recipientUuids);

    /**
     * This method returns back the notification content (as managed by the notification
     * service) for the given recipient notification.
     * @param recipientNotificationId The notification id to return.
     * @param deviceType The type of device being requested.
     * @return Notification content..
     */
    public NotificationCommodity getNotificationContent(long recipientNotificationId, DeviceType deviceType);

    /**
     * This method will inject a response message as if the user had responded to the provided
     * notification id (as per the specified account).
     * @param sourceNotificationId The notification id to inject the response to.
     * @param status The status of the response.
     * @param subject The subject of the response message.
     * @param message The detailed response text (may be formatted as per the target device).
     * @param responder The responder of the message.
     * @param deviceType The type of device that the response is for.
     */
    public void injectResponseMessage(long sourceNotificationId, NotificationEventStatus status, String subject, String message, Person responder, DeviceType deviceType);

    /**
     * This method will inject a response message as if the user had responded to the provided
     * notification id (as per the specified account).
     * @param sourceNotificationId The notification id to inject the response to.
     * @param status The status of the response.
     * @param subject The subject of the response message.
     * @param message The detailed response text (may be formatted as per the target device).
     * @param responder The responder of the message.
     * @param deviceType The type of device that the response is for.
     * @param responderId The id of the responder (used if the responder parameter is NULL).
     * @param deviceName The name of the device (used if the deviceType parameter is ambiguous).
     */
    public void injectResponseMessage(long sourceNotificationId, NotificationEventStatus status, String subject, String message, Person responder, DeviceType deviceType, Long responderId, String deviceName);

    /**
     * Inject a response message for the provided notification on behalf of the specified person
     * and responding device.
     * @param sourceNotificationId The notification to target.
     * @param status The status of the response.
     * @param subject The subject of the response message.
     * @param message The message of the response (the device type of the device will determine
     * formatting for the event.
     * @param responder The person to respond on behalf of.
     * @param deviceName The name of the device that the person is responding from.
     */
    public void injectResponseMessage(long sourceNotificationId, NotificationEventStatus status, String subject, String message, Person responder, String deviceName);

    /**
     * This method will inject a response message as if the user had responded to the provided
     * notification id (as per the specified account).
     * @param message This object contains response information from a user.
     */
    public void injectResponseMessage(ProcessNotificationResponseMessage message);

    /**
     * This method will inject a response message as if the user had responded to the provided
     * notification id (as per the specified account).
     * @param message This object contains response information from a user.
     */
    public void injectUserResponseMessage(ProcessNotificationResponseMessage message);

    /**
     * Returns a new incident id for operations requiring the generation of an initial system
     * notification to be sent to public, forgotten or internal incident senders.
     * @return A new system generated incident id that the caller may use.
     */
    public String getNewIncidentId();

    /**
     * This method returns a new validation incident id.
     * @return A new validation incident id.
     */
    public String getNewValidationIncidentId();

    /**
     * This method will inject a new message for the specified user.
     * @param sender The sender of the message.
     * @param recipients The list of recipients.
     * @param subject The subject of the message.
     * @param payload The payload of the message.
     * @return The event that was created as a result of this operation.
     */
    public Event injectNewMessage(Person sender, Collection<String> recipients, String subject, String payload);

    /**
     * This method will inject a new message for the specified user.
     * @param sender The sender of the message.
     * @param recipients The list of recipients.
     * @param subject The subject of the message.
     * @param payload The payload of the message.
     * @param devices The devices to optionally filter delivery to.
     * @return The event that was created as a result of this operation.
     */
    public Event injectNewMessage(Person sender, Collection<String> recipients, String subject, String payload, Collection<String> devices);

    /**
     * This method will inject a new message for the specified user.
     * @param sender The sender of the message.
     * @param recipients The list of recipients.
     * @param subject The subject of the message.
     * @param payload The payload of the message.
     * @param devices The devices to optionally filter delivery to.
     * @return The event that was created as a result of this operation.
     */
    public Event injectNewMessage(Person sender, Collection<String> recipients, String subject, String payload, Collection<String> devices, String method, String control, Map<String, String> context, String type);

    /**
     * This method will inject a new message for the specified user.
     * @param sender The sender of the message.
     * @param recipients The list of recipients.
     * @param subject The subject of the message.
     * @param payload The payload of the message.
     * @param devices The devices to optionally filter delivery to.
     * @param groups The group id to filter on behalf of the recipients (if
     * limiting considerations to any single recipient within the group list).
     * @return The event that was created as a result of this operation.
     */
    public Event injectNewMessage(Person sender, Collection<String> recipients, String subject, String payload, Collection<String> devices, Collection<String> groups, String method, String control, Map<String, String> context, String type);

    /**
     * This method will inject a new validation message for the specified device and the specified
     * person.
     * @param person The person to operate against.
     * @param device The device to inject the message for.
     * @param subject The subject of the validation response.
     * @param message The validation message.
     * @param newValidationCode The newly assigned validation code.
     * @param numAttempts The number of validation requests that have been sent.
     */
    public void injectValidationMessage(Person person, Device device, String subject, String message, String newValidationCode, int numAttempts);

    /**
     * This method will insert a generic response event.
     * @param device The device to inject the message for.
     * @param message The message containing the response.
     */
    public Event insertGenericDeviceResponseEvent(Device device, String message);

    /**
     * This method is used to process a response message from an SMS deactivation notification.
     *
     * @param sourceNotificationId The id of the source notification that the SMS deactivation was sent
     * for.
     * @param targetDevice The specific SMS device that logged the response.
     * @param sourceRecipients The specific source recipients that should be updated with the
     * response received by the specific device.
     * @param subject The subject of the message (set by the responding device).
     * @param message The content of the message (set by responding device).
     *
     * @return Event that was created as a result of the injected response.
     */
    public Event insertSMSDeactivationResponseEvent(long sourceNotificationId, Device targetDevice, Set<Person> sourceRecipients, String subject, String message);

    /**
     * This method will inject an error response message to the appropriate devices.
     */
    public void injectErrorResponse(String subject, String message, long terminationEventId, Device promptingDevice, String previousMessage, long sourceNotificationId);

    /**
     * This method injects a new event payload into the messaging stack for transmission.
     * @param message The message representing a new event for publication into the system.
     */
    public void injectEventMessage(Event message);

    /**
     * This method will return all executing notification occurrences.
     *
     * @param filteredRecipients The list of recipients to use as a filter.
     * @return The list of executing notification occurrences.
     */
    public List<LiveNotification> getAllLiveNotifications(List<Long> filteredRecipients);

    /**
     * This method will return all executing notification occurrences.
     *
     * @param organizationIds The list of organizations to use as a filter.
     */
    public List<LiveNotification> getAllLiveNotificationsForReadOnly(List<Long> organizationIds);

    /**
     * This method will set (or re-set) the presentation script for the given notification (to apply
     * across all subscribers).  This case allows the user to indicate how much back history of 
     * notifications that the subscriber will receive when the script is activated.
     *
     * @param sourceNotification The notification to set this for.
     * @param presentationScript The script that occurs when the notification is presented.
     * @return A boolean to indicate if the acknowledgment was properly queued for processing.
     */
    public boolean setPresentationScriptForNotification(SourceNotification sourceNotification, String presentationScript);

    /**
     * This method will set (or re-set) the presentation script for the given notification (to apply
     * to the specific device type).  This case allows the user to indicate how much back history of 
     * notifications that the subscriber will receive when the script is activated.
     *
     * @param sourceNotification The notification to set this for.
     * @param presentationScript The script that occurs when the notification is presented.
     * @param deviceType The filter to specific device responses.
     * @return A boolean to indicate if the acknowledgment was properly queued for processing.
     */
    public boolean setPresentationScriptForNotification(SourceNotification sourceNotification, String presentationScript, DeviceType deviceType);

    /**
     * This method will set (or re-set) the response script for the given notification.
     *
     * @param sourceNotification The notification to set this for.
     * @param responseScript The script that occurs when the notification is responded to.
     * @return A boolean to indicate if the acknowledgment was properly queued for processing.
     */
    public boolean setResponseScriptForNotification(SourceNotification sourceNotification, String responseScript);

    /**
     * This method will set (or re-set) the device filter for the given notification and optionally
     * propagate it down to the individual device notifications.  The device type
     * provided here will be used to limit response patterns for the provided notifications (e.g.
     * if a replacement script acknowledgment is to be sent out via SMS - the responses for it
     * would be filtered for SMS devices.
     *
     * @param sourceNotification The notification to set this for.
     * @param deviceType The filter to specific device responses.
     * @param applyImmediately A boolean to indicate if the specified filter should be applied
     * immediately to any subordinate device notifications if they have not been finalized.
     */
    public void setDeviceFilterForNotification(SourceNotification sourceNotification, DeviceType deviceType, boolean applyImmediately);

    /**
     * This method will set (or re-set) the device filter for the given notification to specify that
     * recipients must be validated prior to receiving notifications.  The device type provided
     * here will be used to limit response patterns for the provided notifications.  The filter can be
     * specified as any to require validation even on the first notification.
     *
     * @param sourceNotification The notification to set this for.
     * @param deviceType The filter to specific device responses.
     */
    public void setValidatedDeviceFilterForNotification(SourceNotification sourceNotification, DeviceType deviceType);

    /**
     * This method will set (or re-set) the common content for the specified notification (and down cascade
     * to child recipient notifications if they have not been specially customized
     * with content).
     *
     * @param sourceNotification The notification to set this for.
     * @param commodity Content to send through to the communication layer for
     * delivery to the device.
     */
    public void setGenericContentForNotification(SourceNotification sourceNotification, NotificationCommodity commodity);

    /**
     * This method will set (or re-set) the content for the specified notification for the single
     * owning person (and down cascade to the specific device notification record).
     *
     * @param sourceNotification The notification to set this for.
     * @param commodity Content to send through to the communication layer for
     * delivery to the device.
     */
    public void setDeviceContentForNotification(SourceNotification sourceNotification, NotificationCommodity commodity, DeviceType deviceType);

    /**
     * This method returns the list of all possible recipients related to the source notification.
     *
     * @param sourceNotification The notification to query for recipients (including stakeholders, group, team
     * and peer recipients).
     *
     * @return The list of all possible UUIDs of related recipients.
     */
    public List<String> getAllRelatedRecipients(SourceNotification sourceNotification);

    /**
     * This method returns the list of all recipients currently linked to the source notification (that are
     * actively being notified).
     *
     * @param sourceNotification The notification (as a primary key) to return all epending recipients of.
     *
     * @return All pending UUIDs of recipients being notified (or queued for delinking).
     */
    public List<String> getAllLinkedRecipients(SourceNotification sourceNotification);

    /**
     * This method returns a list of all delinked recipients.
     * @param sourceNotification The source notification to return delinked targets for.
     * @return The list of delinked targets.
     */
    public List<String> getAllDelinkedRecipients(SourceNotification sourceNotification);

    /**
     * This method returns a list of all delivered recipients.
     * @param sourceNotification The source notification to return delivered targets for.
     * @return The list of all delivered targets.
     */
    public List<String> getAllDeliveredRecipients(SourceNotification sourceNotification);

    /**
     * This method will attempt to perform notification for the incident specified by the given notification id.
     *
     * @param notificationId The notification id to generate notifications for.
     * @param force A boolean to indicate that forced notifications should be performed.
     * @return A generate notifications message to emit as a result of this operation.
     */
    public GenerateNotificationsMessage performNotification(long notificationId, Date nextFireDateTime, boolean force);

    /**
     * Get the list of responsible individuals (owners) for the provided notification.
     * @param sourceNotification The notification to get the stakeholders for.
     * @return The list of stakeholder names.
     */
    public List<String> getStakeHoldersForNotification(final SourceNotification sourceNotification);

    /**
     * This method will return the list of all recipients linked to the specified 
     * source notification.  In the event that the recipient requires additional
     * follow up attempts to be resolved, notifications to them will be automatically
     * re-scheduled while still keeping the notification active during the follow up
     * notifications.
     * @param noticiation The notification to return linked recipients for.
     * @return The list of currently linked recipients
     */
    public List<String> getLinkedRecipientsForNotification(final SourceNotification noticiation);

    /**
     * This method returns the list of recipients that either accepted, rejected, or timed-out notification
     * from the source notification and that have fully been flushed out of the system without being
     * selected for escalation (follow-up).
     *
     * @param sourceNotification The notification (as a primary key) to return all delinked recipients of.
     *
     * @return All UUIDs of recipients that have been delinked form the given notification and that
     * are finished (the system has been done with them for the incident for the current policy).
     */
    public List<String> getDelinkedRecipientsForNotification(SourceNotification sourceNotification);

    /**
     * Get all recipients that have been notified for the given notification (in the last state, that they were
     * last notified for this incident - we don't care about current state as much as past state).   This does not
     * infer that they accepted this incident, accepted a previous incident for this policy, or that they've
     * rejected or timed out on this particular incident.
     * @param sourceNotification The notification to return all recipients who have been notified for.
     * @return The list of recipients who the system has targeted for notification.
     */
    public List<String> getDeliveredRecipientsForNotification(final SourceNotification sourceNotification);

    /**
     * This method will programmatically link the specified list of recipients to this notification.  They can be specified
     * either by person primary key (String) or user.id (canonical).  If the names are non-numeric then they are expected
     * to be user names.
     *
     * @note In the event that you link a recipient and they were part of the active recipient set - you won't be notified,
     * however, you may be notified on a second attempt for a previous request to link.  This is an edge case.
     *
     * @param sourceNotification The source notification that will be linked to.
     * @param accountNames The list of account names that are to be included for a notification.  This can either
     * be the primary key of the account, or the canonical name of the account.
     */
    public void linkRecipientsForNotification(SourceNotification sourceNotification, List<String> accountNames);

    /**
     * This method will delink the specified notification.
     * @param deleteTargetId The unique key of the notification to be deleted.
     * @param sourceNotificationId The id of the root notification to be deleted.
     */
    public void delinkNotification(long deleteTargetId, long sourceNotificationId);

    /**
     * This method will re-fetch a notification from the datastore.
     * @param notification The notification to refresh.
     */
    public void refreshNotification(Notification notification);

    /**
     * This method is provided to allow an arbitrary service or process to programmatically delink a set of specified
     * recipients.  If the force delink flag is set - then these people will be unconditionally delinked.  If the
     * flag is not set, however, the list of recipients will be checked for delinking eligibility.  Any time a source
     * notification recipient becomes delinked, the notification results of the specified notification will be returned
     * to the user interface for display.
     *
     * @param recipients The list of recipients to attempt to delink.
     */
    public void delink(long sourceOrGroupNotificationId, long teamId, List<String> recipients, boolean forceDelink);

    /**
     * This method is used to delink one or more recipients from a particular notification or worklist.
     * @param sourceOrGroupNotificationId The notification or worklist to prune.
     * @param teamId The team notification to prune.
     * @param recipients The list of recipients to attempt to delink.
     * @param forceDelink A boolean to indicate that the recipients will be unconditionally delinked.
     * @param reset An optional response choice action to apply to all delinked users.
     */
    public void delink(long sourceOrGroupNotificationId, long teamId, List<String> recipients, boolean forceDelink, ResponseChoiceAction reset);

    /**
     * Delinks the recipients of the source notification from the target notification, leaving out the excluded
     * ones.
     */
    public void delink(long sourceNotificationId, long targetNotificationId, List<String> exclusions, NodeComponentContext context, boolean ignoreInvalid);

    /**
     * This method is used by the notification service to signify that the notification has been delivered to a target
     * destination.  This may be used by cascading parent notifications (e.g. source, person, device, team, group) for any
     * post processing or statistic generation.
     *
     * @param sourceId The parent notification (which could be the group or source notification).
     * @param targetId The target notification that was delivered to.
     * @param recipients The list of recipients to attempt to set delivered state on.
     */
    public void delivered(long sourceId, long targetId, List<String> recipients, NodeComponentContext context);

    /**
     * This method will delete all notification events related to this notification.
     * @param notificationId The notification to delete all events for.
     */
    public void deleteAllNotificationEvents(long notificationId);

    /**
     * This method will delete all orphaned notification events (specified by the given cutoff time).
     * @param cutoff The expected termination time (notification events that are related to notifications
     * that expired after this time will be deleted).
     */
    public void deleteExpiredNotificationEvents(Date cutoff);

    /**
     * Return the notification event associated with the given id.
     * @param id The notification event id to return.
     * @return The notification event that is associated with the provided id.
     */
    public NotificationEvent getNotificationEvent(long id);

    /**
     * This method will return the source notifications that match the specified subscription
     * id.
     *
     * @param subscriptionId The subscription id to filter against.
     *
     * @return The source notifications matching the subscription id.
     */
    public List<SourceNotification> getSourceNotificationBySubscriptionId(long subscriptionId);

    /**
     * This method will return a list of all active (present workflow) notifications for the given group.
     *
     * @param group The group to return all notifications for.
     *
     * @return The active group notifications.
     */
    public List<GroupNotification> getActiveGroupNotifications(Group group);

    /**
     * These overloads accept progressively more options. The fullest variant, documented below,
     * also returns the incident id.
     */
    public void initiatePhoneRecordingCallOut(Person sender, Long deviceId, long resourceId, String phoneNumberToCall);

    /**
     * The parameter is named userId but is typed Person, as in the next two overloads.
     */
    public void initiatePhoneRecordingCallOut(Person userId, Long deviceId, long resourceId, String phoneNumber, boolean isMessage);

    public void initiatePhoneRecordingCallOut(Person userId, Long deviceId, String language, String phoneNumber, boolean isMessage, long resourceId, String ttsLanguage);

    public void initiatePhoneRecordingCallOut(Person userId, Long deviceId, String language, String phoneNumber, boolean isMessage, long resourceId, String ttsLanguage, boolean isPlaybackOnly);

    /**
     * Sends a new event through notify next that will initiate a phone recording callout.
     *
     * @param sender The sender of the event
     * @param deviceId The deviceId to place the outbound call to
     * @param language The language to use (audio constraint based, which may be a more specific object, voice used for text to speech payloads).
     * @param phoneNumberToCall The phone number to call out to
     * @param isMessage A boolean to indicate if the given phone number represents an sbc message endpoint.
     * @param resourceId The resource id of any audio clip to associate with the phone recording.
     * @param ttsLanguage The (general) language to use for any text to speech synthesis activities.
     * @param isPlaybackOnly A boolean to indicate if the phone recording callout will affect the
     * state of the desired target object (false) or only replay the object (true).
     * @param isConferenceBridge A boolean to indicate if the callout is for a conference bridge.
     * @param domain The event domain of the callout.
     *
     * @return The unique incident id representing the phone test incident.
     */
    public long initiatePhoneRecordingCallOut(Person sender, Long deviceId, String language, String phoneNumberToCall, boolean isMessage, long resourceId,
            String ttsLanguage, boolean isPlaybackOnly, boolean isConferenceBridge, String domain);

    /**
     * This method is used to return a context free interaction context for the provided action.
     * @param notificationId The id of the source notification, what the interaction context
     * represents.
     * @return The interaction context for the provided notification.
     */
    public InteractionContext getInteractionContext(long notificationId);

    /**
     * This method is used to return the parent person notification for the provided notification id.
     * @param notificationId The notification id to return the person notification id for.
     * @return The person notification id associated with the given notification.
     */
    public long getPersonNotificationId(long notificationId);

    /**
     * This method is used to return the number of unattempted (and non-deleted) children for this team
     * who are not the provided child and fall within the bounds of what is
     * eligible within the present escalation count threshold configurable
     * on the team.
     *
     * @param teamNotification The team notification to count the number of queued children for.
     * @param child The child to exclude from the count operation (used when proposing movement from
     * the queued state to the attempted state).
     *
     * @return The number of unattempted children of the given specification.
     */
    public int unAttemptedChildCount(TeamNotification teamNotification, Notification child);

    /**
     * This method is used to return the number of non-failed (and non-deleted) children for this team
     * who are not the provided child and fall within the bounds of what is
     * eligible within the present escalation count threshold configurable
     * on the team.
     *
     * @param teamNotification The team notification to count the number of queued children for.
     * @param child The child to exclude from the count operation (used when proposing movement from
     * the queued state to the attempted state).
     *
     * @return The number of non failed children of the given specification.
     */
    public int nonFailedChildCount(TeamNotification teamNotification, Notification child);

    /**
     * This method is used to return the number of unattempted (and non-deleted) children for this group notification.
     *
     * @param notification The group notification to count the number of queued children for.
     * @param child The child to exclude from the count operation (used when proposing movement from
     * the queued state to the first attempted state).
     *
     * @return The number of unattempted children of the given specification.
     */
    public int unattemptedChildCount(GroupNotification notification, Notification child);

    /**
     * This method is used to return the number of non-failed (and non deleted) children for this group notification.
     *
     * @param notification The group notification to count the number of queued children for.
     * @param child The child to exclude from the count operation (used when proposing movement from
     * the queued state to the first attempted state).
     *
     * @return The number of non failed children of the given specification.
     */
    public int nonFailedChildCount(GroupNotification notification, Notification child);

    /**
     * This method forces any dirty data in the local orm manager to be persisted out to the back end.
     */
    public void flush();

    /**
     * This clear (empty) the local context cache of data that is being managed.
     */
    public void clear();

    /**
     * This method is used to perform one final guard to ensure that this device notification
     * was not somehow duplicated.
     *
     * @param deviceNotification Notification to evaluate for uniqueness.
     *
     * @return A boolean to indicate if this notification is a duplicate or not.
     */
    public boolean isDuplicate(DeviceNotification deviceNotification, SourceNotification parentNotification);

    /**
     * This method is used to return whether the specified person is currently delinked from
     * any active or in progress notifications.
     * @param personId The id of the person to check.
     * @return TRUE if the person is delinked from all notifications.
     */
    public boolean isPersonDelinked(long personId);

    /**
     * This method is used to delink all notifications associated with the given event.  One
     * example of the desired behavior would be to support event termination.  Another would be
     * to support moving delinked notifications.
     * @param eventId The event to delink all notifications for.
     */
    public void delinkEventNotifications(long eventId);

    /**
     * This method is used to delete all notification events for the given event.  This action
     * is typically taken when an event is being terminated.
     * @param eventId The event whose notification events are to be deleted.
     */
    public void deleteAllNotificationEventsForEvent(long eventId);

    /**
     * This method is used to delink all notifications associated with the given person.
     * @param person The person that should be delinked from all notifications.
     */
    public void delinkPersonNotifications(Person person);

    /**
     * This method is used to delink all associated notifications for the specified device.
     * @param device The device to delink all notifications for.
     */
    public void delinkDeviceNotifications(Device device);

    /**
     * This method returns the recipient notification ids of the given root notification that relate to
     * the designated recipient.  If no supported match is found then an empty list is returned.
     * @param rootNotificationId The notification id to query.
     * @param recipientUuid The uuid (e.g. notification UUID) that capture the notification recipient to evaluate.
     * @return The list of recipient identifiers for the given recipient.
     */
    public List<Long> getRecipientNotificationIds(long rootNotificationId, String recipientUuid);

    /**
     * This method will remove all pending notifications for this incident for this particular user.  It is noteworthy
     * that the removal of members from groups has an impact for the behavior of event notifications that are set
     * up with the user.  As a best design practice, you want to keep it in mind that notifications that have
     * already been sent to users - when they are removed from groups are orphaned.
     * @param recipient The person who needs to be orphaned from any attached notifications.
     * @return A boolean to indicate if any orphaned notifications were detected and removed.
     */
    public boolean orphanNotifications(Recipient recipient);

    /**
     * This method will attempt to cast the given notification to a group notification.
     * If the given notification is not a group notification, NULL will be returned.
     *
     * @param notification The notification to retrieve as a group notification.
     *
     * @return NULL if this not a group notification, otherwise a group notification
     * that is bound to the ORM context.
     */
    public GroupNotification castToGroupNotification(Notification notification);

    /**
     * This method will attempt to cast the given notification to a team notification.
     * If the given notification is not a team notification, NULL will be returned.
     *
     * @param notification The notification to retrieve as a team notification.
     *
     * @return NULL if this not a team notification, otherwise a team notification
     * that is bound to the ORM context.
     */
    public TeamNotification castToTeamNotification(Notification notification);

    /**
     * This method will attempt to cast the given notification to a person notification.
     * If the given notification is not a person notification, NULL will be returned.
     *
     * @param notification The notification to retrieve as a person notification.
     *
     * @return NULL if this not a person notification, otherwise a person notification
     * that is bound to the ORM context.
     */
    public PersonNotification castToPersonNotification(Notification notification);

    /**
     * This method will attempt to cast the given notification to a device notification.
     * If the given notification is not a device notification, NULL will be returned.
     *
     * @param notification The notification to retrieve as a device notification.
     *
     * @return NULL if this not a device notification, otherwise a device notification
     * that is bound to the ORM context.
     */
    public DeviceNotification castToDeviceNotification(Notification notification);

    /**
     * This method will check if a notification is audible (e.g. the audit log can
     * support drill-down to provide details for the event).
     * @param partitionKey The partition key of the notification.
     * @param notificationId The id of the notification to evaluate.
     * @return TRUE If this notification has detail.
     */
    public boolean auditNotification(String partitionKey, long notificationId);

    /**
     * This method will check whether the given recipient is related to the given source notification.
     * @param sourceNotificationId The root notification id to process.
     * @param recipientUuid The recipient to query.
     * @return True if this recipient is related to the given source
     * notification.
     */
    public boolean isRecipientRelated(long sourceNotificationId, String recipientUuid);

    /**
     * Returns ids, not NotificationEvent objects.
     */
    public List<Long> getAllNotificationsEvents(long notificationId);

    /**
     * This method returns a new scheduled messages incident id.
     * @return A new scheduled messages incident id.
     */
    public String getNewScheduledMessageIncidentId();

    /**
     * This method is used to retrieve an event script object associated with the given id.  If the
     * given notification does not have an associated event script object, however, it will be
     * created and persisted immediately.
     * @param sfi The constrained scripts system context.
     * @param eventId The event id to return an event script object for.
     * @return The event script object that will allow for the discovery and update of the desired state.
     */
    public EventScriptObject getEventScriptObject(ScriptInterpreterFactory sfi, long eventId);

    /**
     * Returns the event script object for the event of the given person notification.
     */
    public EventScriptObject getEventScriptObjectByPersonNotificationId(ScriptInterpreterFactory sfi, long personNotificationId);

    /**
     * This method will allow the recipients of this team to be rotated.  As part of state maintenance the escalation
     * count of the team will be set back to zero.
     *
     * @param team The team to set the recipients for.
     * @param recipients The recipients needed for processing.
     */
    public void rotateEventBasedRoundRobinTeams(Team team, List<GroupableRecipient> recipients);

    /**
     * Get the list of parent notifications (stakeholders) for the given notification, excluding this one.
     * @param sourceNotification The notification to return all stakeholders for.
     * @return The list of parent notifications representing parents of the given notification.
     */
    public List<Long> getParentNotificationList(Notification sourceNotification);

    /**
     * Return the list of child notifications for the given input notification. 
     * @param sourceNotification The parent notification to return children for.
     * @return The list of child notifications.
     */
    public List<Long> getChildrenNotificationList(Notification sourceNotification);

    /**
     * This method will return the number of active SIP Outbound Threads that are presently
     * being utilized.
     * @return The number of outbound SIP calls that are presently being processed.
     */
    public long getCountOfActiveSIPOutboundThreads();

    /**
     * This method returns the validation template that will be used to respond to a given
     * text message on the given device.
     */
    public String getSMSValidationTemplate();

    /**
     * This method returns the regex search pattern that is used to match any
     * successful validation response received from the user.
     * @return The applicable pattern that will be applied for the user's response.
     */
    public String getSMSValidationPattern();

    /**
     * This method returns whether the SMS validation tooling is enabled or not.
     * @return TRUE if enabled.
     */
    public boolean isSMSValidationEnabled();

    /**
     * Get all org quota totals
     * 
     * @return list of all org quota objects
     */
    public List<OrgQuotas> getAllOrgQuotaTotals();

    /**
     * This method will return the id associated with the owner of the notification.
     * Depending on the notification type, this may be the group id, public id, sender,
     * recipient id, device id, or event id.
     * 
     * @param notificationId The notification id to evaluate.
     * @return The id (person, group, or system).
     */
    public Long getNotificationOwner(long notificationId);

    /**
     * This method will force the immediate escalation of a specific team notification.  This
     * method is used to invoke activities who otherwise would be processed by the
     * NOTIFY NEXT mechanism.
     * 
     * @param recipientId The person escalating (recorded on the escalation as by_recipient).
     * @param teamNotificationId The teamNotificationId to evaluate.
     * @return The result of the escalation.
     */
    public TeamEscalationResult processEscalatedEventNow(long recipientId, long teamNotificationId);

    /**
     * This method will answer the question of who is an event's owner.
     * @param eventId The event id to return the owner for.
     * @return The owner associated with the given event id.
     */
    public Long getEventOwner(long eventId);

    /**
     * This method will set the device filter for the provided notification.
     * @param sn The notification whose device filter is to be set.
     * @param allowedDevices The list of devices to allow.
     */
    public void setDeviceFilterForNotification(SourceNotification sn, List<String> allowedDevices);

    /**
     * This method will indicate if the bypass phone intro option applies to the given notifications.
     *
     * @param notificationCommodity The notification ids to evaluate.
     *
     * @return TRUE if the phone intro is to be bypassed.
     */
    public boolean isNotificationBypassPhoneIntro(List<Long> notificationCommodity);

    /**
     * This method will return a boolean to indicate if the state of the bypass phone intro option remains
     * constant across the given list of notifications.
     *
     * @param notificationIds The notifications to evaluate.
     *
     * @return A boolean to indicate if the bypass phone intro flag remains constant across all notifications.
     */
    public boolean isNotificationBypassPhoneIntroConst(List<Long> notificationIds);

    /**
     * This method will indicate if the bypass phone intro option is set on any of the given notifications.
     *
     * @param notificationIds The list of notifications to retrieve the flag from.
     *
     * @return TRUE if this mode was requested on any of the given notifications.
     */
    public boolean isNotificationBypassPhoneIntroSet(List<Long> notificationIds);

    /**
     * This method will perform a precise query for the associated person id stored as a notification with
     * this commodity.
     *
     * @param liveNotification The live notification to evaluate.
     *
     * @return The person id associated with the liveNotification.
     */
    public Long findAssociatedPersonId(LiveNotification liveNotification);

    /**
     * This method will queue up an event for the given list of notifications for processing by
     * any member of the allocation context and cause the given recipients to be delinked.
     *
     * @param notificationIds The notifications to queue up the delink events for.
     */
    public void injectDelinkMessage(List<Long> notificationIds);

    /**
     * This method will inject a failure over to the subject node of the provided commodity.
     * @param liveNotification The notification whose failure we are communicating.
     * @param reason The error to be passed through to the observing node.
     * @param status The status mapping for this error.
     */
    public void injectFailure(LiveNotification liveNotification, String reason, NotificationEventStatus status);

    /**
     * This method is used to return the notification id that corresponds to the provided uuid.
     *
     * @param uuid The unique UUID to query for.
     *
     * @return The notification id associated with the uuid.
     */
    public Long getLiveNotificationId(String uuid);

    /**
     * This method will return a list of queued notifications for suspension - this will include the following:
     * - Source Notification (if not completed)
     * - Group Notification (Resumable) (if not completed)
     * - Team Notification (Resumable) (if not completed)
     *
     * @param event The event that was suspended.
     * @param context The NEW context of suspension.
     *
     * @return The list of affected notification ids.
     */
    public List<Long> suspendQueuedNotifications(Event event, NotificationEventContext context);

    /**
     * This method will return a list of queued notifications for resumption.
     * @param event The event to resume.
     * @param context The context that is being resumed into.
     * @return The list of affected notifications (not events).
     */
    public List<Long> resumeQueuedNotifications(Event event, NotificationEventContext context);

    /**
     * This method will return a list of the available notifications that must be
     * queried on behalf of the message protocol.  Only the types of notifications representing live leaf notifications
     * will be returned.
     *
     * @param messageProtocol The message protocol that will be using the notifications.
     * @param contextOrgId The context organization to further filter what is returned.
     * @param limit The upper bound for which notifications may be returned.
     * @return The list of available notifications.
     */
    public List<LiveNotification> findQueryableNotifications(MessageProtocol messageProtocol, long contextOrgId, int limit);

    /**
     * This method will immediately NOTIFY NEXT for the specified team notification.
     *
     * @return The resulting object which indicates whether this team's queue of children is now empty.
     */
    public TeamEscalationResult notifyNext(long teamNotificationId, long eventId, long excludeTargetId, String forceRecipientUuid);

    /**
     * This method will delink all recipients attached to the specified notification for the given event
     * id except those targeted by the filter.
     * @param filteredUserIds The list of users to exclude from the operation.
     * @param notificationId The notification to target.
     * @param eventId The event id.
     * @param source The source notification to target.
     * @param processingNode The context performing the operation.
     * @param longId The responding user's id.
     * @param encodedUserName The responding user's uuid.
     */
    public void delinkAllExcept(List<String> filteredUserIds, long notificationId, long eventId, SourceNotification source, NodeComponentContext processingNode, Long longId, String encodedUserName);

    /**
     * This method will delink all recipients attached to the specified notification for the given event
     * id except those targeted by the filter.
     * @param filteredUserIds The list of users to exclude from the operation.
     * @param notificationId The notification to target.
     * @param eventId The event id.
     * @param source The source notification to target.
     * @param processingNode The context performing the operation.
     * @param longId The responding user's id.
     * @param encodedUserName The responding user's uuid.
     */
    public void delinkAllExcept(List<String> filteredUserIds, long notificationId, long eventId, SourceNotification source, NotificationEventContext processingNode, Long longId, String encodedUserName);

    /**
     * This method is used to requeue a previously delinked notification ntfn.
     * @param recipientUuid The recipient to requeue.
     * @param ownerId The owner notification id.
     * @param notificationId The notification to target.
     * @param eventId The ntfns id.
     * @param context The processing context.
     */
    public void requeue(String recipientUuid, long ownerId, long notificationId, long eventId, NodeComponentContext context);

    /**
     * This method will answer the question of whether or not a given associated recipient has
     * already provided a prior response.  The way that this is done is by comparing the
     * present person notification for the provided recipient and receding up to the root
     * parent notification looking to see if any of it's pending device notifications have been
     * delinked from a response.
     *
     * @param sourceNotificationId The containing source notification.
     * @param recipientUuid The person who may or may not have already responded.
     *
     * @return A boolean to indicate if the user has already responded or not.
     */
    public boolean hasRecipientResponded(long sourceNotificationId, String recipientUuid);

    /**
     * This method returns the next allowed candidate to notify for the specified team notification.
     *
     * @param team The team to return the next allowed escalated id for.
     * @param now The current date and time (this is chosen as an input so that dates stay consistent).
     *
     * @return The id of the next valid escalation.
     */
    public Long getNextAllowedEscalationId(TeamNotification team, long now);

    /**
     * This method is used to get the special serialized commodity that has
     * been cached locally for a live notification.  This method will not attempt to retrieve
     * anything through a query.
     *
     * @param notification The notification to retrieve the cached commodity for.
     *
     * @return The transient content from the notification.
     */
    public Map<String, CommodityField> getSerializableTransientContent(LiveNotification notification);

    /**
     * This method is used to get the special serialized commodity that has either been
     * cached locally for a live notification or retrieved through an introspective query.
     *
     * @param ntfn The notification to retrieve the cached commodity for.
     *
     * @return The transient content from the notification.
     */
    public Map<String, CommodityField> getSerializableTransientContent(Map<String, CommodityField> ntfn);

    /**
     * This method will return the domain name that is associated with the provided event id.
     * @param eventId The event id to analyze.
     * @return The domain associated with the input event id.
     */
    public String getEventDomainName(long eventId);

    /**
     * This method will associate a type with a particular notification.  If the provided type has a valid type
     * associated with it, then the value will be set on the notification.  Otherwise the commodity
     * will be removed from the list of optional commodities on the notification.
     * 
     * @param notification The notification to associate the type with.
     * @param type The type to instruct on the given notification.
     */
    public void setNotificationType(Notification notification, String type);

    /**
     * This method will return a boolean to indicate if this notification represents a conclusion notification for a
     * broadcast.
     *
     * @param notificationId The notification to query.
     *
     * @return True if this notification represents a conclusion by polling the different transient properties of the
     * notification.  Otherwise FALSE.
     */
    public boolean isConclusionNotification(long notificationId);

    /**
     * This method will return a boolean to indicate if this notification represents a conclusion notification for a
     * broadcast.
     *
     * @param sn The source notification to evaluate.
     *
     * @return True if this notification represents a conclusion by polling the different transient properties of the
     * notification.  Otherwise FALSE.
     */
    public boolean isConclusionNotification(Notification sn);

    /**
     * This method will portend the question of whether or not this live notification
     * references a conclusion notification.
     *
     * @param sn The id of the live notification to evaluate.
     *
     * @return True if this notification represents a conclusion by polling the different transient properties of the
     * notification.  Otherwise FALSE.
     */
    public boolean isLiveConclusionNotification(long sn);

    /**
     * This method will portend the question of whether or not this live notification
     * references a conclusion notification.
     *
     * @param ln The live notification to evaluate.
     *
     * @return True if this notification represents a conclusion by polling the different transient properties of the
     * notification.  Otherwise FALSE.
     */
    public boolean isLiveConclusionNotification(Notification ln);

    /**
     * This method audits the given notification with the given audit event type.
     *
     * @param notificationId The notification to audit.
     * @param type The audit event type.
     */
    public boolean auditNotification(long notificationId, AlarmPointAuditEventType type);

    /**
     * Varargs overload. A call with only an id and a type binds to the non-varargs overload above,
     * because Java prefers fixed-arity methods.
     */
    public boolean auditNotification(long notificationId, AlarmPointAuditEventType type, String... parameters);

    /**
     * Companion to getNotificationContent, taking the same arguments.
     */
    public NotificationCommodity getNotificationContentWithNoResponse(long notificationId, DeviceType deviceType);

    /**
     * Boolean wrapper parameter, so null is a possible value distinct from true or false.
     */
    public void setSubscriptionOneWay(Notification notification, Long ownerId, Boolean newOneWay);

    /**
     * This method will answer the question of whether the given event represents a validation event.
     * @param event The event to check.
     * @return A boolean to indicate if the event represents a validation event.
     */
    public boolean isValidationEvent(Event event);

    /**
     * This method give the last response from the user for the given DeviceNotification.
     * @param deviceNotification The input deviceNotification.
     * @return The user's last response.
     */
    public String getLastResponseFromUser(DeviceNotification deviceNotification);

    /**
     * This method will detach all team notifications from this incident for this particular user.  It is 
     * noteworthy that the removal of members from groups has an impact for the behavior of event 
     * notifications that are set up with the user.  As a best design practice, you want to keep it in 
     * mind that notifications that have already been sent to users - when they are removed from 
     * groups are orphaned.
     * @param team The team who needs to be orphaned from any attached notifications.
     * @return A boolean to indicate if any orphaned notifications were detected and removed.
     */
    public boolean orphanTeamNotifications(Team team);

    /**
     * This method will write an audit log entry that is persisted / committed to the database
     * immediately.
     *
     * @param eventId The event id.
     * @param type The audit event type.
     * @param messages The messages to display in this log entry.
     * @return TRUE if the operation was a success.
     */
    public boolean persistAuditNotification(long eventId, AlarmPointAuditEventType type, List<String> messages);

    /**
     * Gets the person notifications for a device.
     *
     * @param deviceId the device id
     * @param filteredRecipients filtered recipients
     * @return the person notifications for the device
     */
    public List<PersonNotification> getPresentableNtfnsForDevice(long deviceId, long personId, List<Long> filteredRecipients);

    /**
     * Gets the person notifications for a device.
     *
     * @param deviceId the device id
     * @param filteredRecipients filtered recipients
     * @return the person notifications for the device
     */
    public List<PersonNotification> getPresentableNtfnsForDevice(long deviceId, long personId, List<Long> filteredRecipients, boolean checkForActiveSithread);

    /**
     * This method will return a list of all person notifications where the associated event contains a targeted recipient
     * whose most authoritative recipient has been matched to the given person.
     *
     * @param personId The id of the person to check for person notifications.
     * @return The list of person notifications that are assigned to the given person.
     */
    public List<PersonNotification> getPresentableNotificationIdsByPersonId(long personId);

    /**
     * This method will return a list of all notifications for a given target person id associated with
     * the device provided in the parameters.
     *
     * @param deviceId the device id
     * @param personId the person id
     * @param responseOrder the response order
     * @return list of notifications sorted by response order
     */
    public List<Long> getPresentableNtfnIdsForDevice(long deviceId, long personId, ResponseOrder responseOrder);

    /**
     * This method will return the user's most recent response for the given notification.
     * 
     * @param userId The user to lookup.
     * @param notificationId The incident that the user is replying to.
     * @return The response.
     */
    public String getUserLastResponse(Long userId, Long notificationId);

    /**
     * This command will update the state for the given live notifications.
     * @param source The state to set.
     * @param destination The ids of the live notifications to update.
     */
    public void updateLiveNotificationsState(LiveNotificationState source, List<Long> destination);

    /**
     * This method will provide an entry into the state machine to basically 'terminate' an event.
     * @param context The context performing the termination.
     * @param event The event to terminate.
     * @param status The termination status.
     */
    public void terminateEventNow(NotificationEventContext context, Event event, String status);

    /**
     * This method is somewhat like 'terminate event now' in that it triggers business logic to
     * terminate as soon as possible the processing of a particular event, but goes an extra level
     * as it will digest any source notifications at the same time and apply their reporting logic.
     * 
     * @param context The context performing the termination.
     * @param event The event to terminate.
     * @param status The termination status.
     */
    public void terminateEventNowWithStats(NotificationEventContext context, Event event, String status);

    /**
     * This method will return a live notification with the UUID provided.
     * @param uuid The live notification uuid.
     * @return The live notification associated with the uuid, if any.
     */
    public LiveNotification getLiveNotificationByUUID(String uuid);

    /**
     * This method will send an oncall reminder notification to the given recipients
     * regarding the oncall shifts provided.
     *
     * @param shiftNotificationProperties oncall shift notification properties.
     * @param recipientsBySourceId active recipients, keyed by shift id.
     * @return TRUE if the notification was successful false if not
     * @throws ValidationException in the event the notification was unsuccessful.
     */
    public boolean sendOncallReminderNotification(List<OncallShiftNotificationProperties> shiftNotificationProperties, Map<Long, List<String>> recipientsBySourceId) throws ValidationException;

    /**
     * Gets the device associated with the provided notification.
     */
    public Long getDeviceFromNotification(Notification notification);

    /**
     * This method works to detect the number of delivered notifications that
     * can be counted for any given plen.
     * @param plenId The query criteria (outbound only).
     * @param targetDeviceType The target device type to use.
     * @return The count of outbound notifications possible.
     */
    public int getDeliveredNotificationCount(long plenId, DeviceType targetDeviceType);

    /**
     * This method works to detect the number of delivered notifications that
     * can be counted for any given plen, source from the perspective of a
     * given company.
     * @param plenId The query criteria (outbound only).
     * @param targetDeviceType The target device type to use.
     * @param companyId The company id for filtering.
     * @return The count of outbound notifications possible.
     */
    public int getDeliveredNotificationCount(long plenId, DeviceType targetDeviceType, long companyId);

    /**
     * This method works to return the total amount of delivered voice notification capacity
     * consumed for the given company id.
     * @param companyId The company id for filtering.
     * @return The amount of voice seconds consumed.
     */
    public int getTotalVoiceNotificationDurationInSecondsForTrialCompany(long companyId);

    /**
     * Gets the InProgressOrDelivered voice notification count by companyId and voiceEventId
     */
    public int getInProgressOrDeliveredVoiceNotificationCount(long companyId, long voiceEventId);

    /**
     * This method will hand off the provided notification for scheduled query processing.
     * 
     * @param set The notification to queue.
     */
    public void scheduleQuery(LiveNotification set);

    /**
     * This method will check whether the source notifications of the given event are completed.
     * @param event The event to test.
     * @return A boolean to indicate whether the source notifications are completed.
     */
    public boolean sourceNotificationsCompleted(Event event);

    /**
     * Each Pair holds two long ids. The UUID identifies the notification event being pushed.
     */
    public void notifyApplePush(List<Pair<Long, Long>> recipients, UUID eventNotificationUuid);

    /**
     * Removes the given object from the managed local context. It works alongside flush and clear
     * above.
     */
    public void evict(Object object);
}
