/*
 * Turns a Scenario into a launchable EnhancedMessage, launches it as an Event, and reports fill,
 * delivery and response tallies for launched messages. createEnhancedMessage copies scenario
 * settings, recipients, responses and selected predicates into a new unsaved message, and adds the
 * launcher as a monitor. launch then builds and attaches an Event, audits each response
 * definition, clones the scenario voice recording under a fresh UUID phrase, attaches the message,
 * fills event metadata, sets up a hosted conference if needed, persists both and injects the
 * event. The counting methods first read per-responder response audit events for the message's
 * event, and fall back to walking the SourceNotification tree when those can't be read. Response
 * names are matched ignoring case throughout, and each method needs the collaborators it uses set
 * through the setters beforehand.
 */
package com.mitebex.apex.services.messaging;

import com.google.gson.Gson;
import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.audit.messages.ResponseDefinedMessage;
import com.mitebex.apex.audit.messages.ResponseMessage;
import com.mitebex.apex.dao.EnhancedMessageDAO;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.ConferenceBridgeType;
import com.mitebex.apex.model.messaging.EnhancedMessage;
import com.mitebex.apex.model.messaging.EnhancedMessageImpl;
import com.mitebex.apex.model.messaging.EnhancedMessageMonitor;
import com.mitebex.apex.model.messaging.EnhancedMessageMonitorImpl;
import com.mitebex.apex.model.messaging.EnhancedMessagePredicate;
import com.mitebex.apex.model.messaging.EnhancedMessagePredicateImpl;
import com.mitebex.apex.model.messaging.EnhancedMessagePredicateValue;
import com.mitebex.apex.model.messaging.EnhancedMessageRecipient;
import com.mitebex.apex.model.messaging.EnhancedMessageResponse;
import com.mitebex.apex.model.messaging.EnhancedMessageResponseImpl;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.ScenarioPredicate;
import com.mitebex.apex.model.messaging.ScenarioRecipient;
import com.mitebex.apex.model.messaging.ScenarioResponse;
import com.mitebex.apex.model.messaging.ScenarioResponseImpl;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.messaging.VoiceMessageDependencyType;
import com.mitebex.apex.model.messaging.VoiceMessageImpl;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationResponse;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.resource.ResourceItem;
import com.mitebex.apex.model.resource.ResourceItemDetail;
import com.mitebex.apex.model.resource.ResourceItemImpl;
import com.mitebex.apex.model.resource.ResourceItemType;
import com.mitebex.apex.model.resource.ResourceSet;
import com.mitebex.apex.model.resource.ResourceValue;
import com.mitebex.apex.model.resource.ResourceValueImpl;
import com.mitebex.apex.services.ResourceServiceImpl;
import com.mitebex.apex.services.node.ConferenceService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.hibernate.Query;
import org.hibernate.SessionFactory;

/**
 * Keeps no per-call state; its only fields are the collaborators set through the setters below.
 */
public class EnhancedMessageServiceImpl implements EnhancedMessageService {

    /**
     * Read only by getEnhancedMessageByEvent, which queries its current session; there is no
     * getter for it.
     */
    private SessionFactory sessionFactory;
    private EventService eventService;
    private NotificationService notificationService;
    private EnhancedMessageDAO enhancedMessageDAO;
    private MessageDAO messageDAO;
    private MessageDomainService messageDomainService;
    private VoiceMessageService voiceMessageService;
    private ResourceService resourceService;
    private ConferenceService conferenceService;
    private PersonService personService;
    /**
     * launch reads this field directly rather than through getAuditService, so it must be set
     * before any launch.
     */
    private AuditService auditService;

    @Override
    public EnhancedMessage createEnhancedMessage() {
        return new EnhancedMessageImpl();
    }

    @Override
    public EnhancedMessage createEnhancedMessage(Scenario scenario, Person launcher) {
        EnhancedMessage resultMessage = createEnhancedMessage();
        MessageDomain messageDomain = scenario.getMessageDomain();

        resultMessage.setLauncher(launcher);
        // Build the incident id from the message domain name, event domain id and the next message number
        resultMessage.setIncidentId(scenario.getMessageDomain().getName() + "-" + messageDomain.getEventDomain().getId() + "-" + getMessageDomainService().nextMessageNumber(messageDomain));

        resultMessage.setAdditionalFillCount(scenario.getAdditionalFillCount());
        resultMessage.setDescription(scenario.getDescription());
        resultMessage.setDuration(scenario.getDuration());
        resultMessage.setDurationDisplay(scenario.getDurationDisplay());
        resultMessage.setMessage(scenario.getMessage());
        resultMessage.setMessageDomain(messageDomain);
        resultMessage.setName(scenario.getName());
        resultMessage.setNotifyInitiation(scenario.isNotifyInitiation());
        resultMessage.setNotifyConclusion(scenario.isNotifyConclusion());
        resultMessage.setOrganization(scenario.getOrganization());
        resultMessage.setOverrideDeviceHandling(scenario.isOverrideDeviceHandling());
        resultMessage.setEscalationOverride(scenario.getEscalationOverride());
        resultMessage.setRequireAuthentication(scenario.isRequireAuthentication());
        resultMessage.setVoiceMailOptions(scenario.getVoiceMailOptions());
        resultMessage.setBypassPhoneIntro(scenario.isBypassPhoneIntro());
        resultMessage.setConferenceBridgeType(scenario.getConferenceBridgeType());
        resultMessage.setExternalBridgeNumber(scenario.getExternalBridgeNumber());
        resultMessage.setExternalConferencePhoneNumber(scenario.getExternalConferencePhoneNumber());
        resultMessage.setPauseBeforeBridgeNumber(scenario.getPauseBeforeBridgeNumber());
        resultMessage.setDialAfterBridgeNumber(scenario.getDialAfterBridgeNumber());
        resultMessage.setPriority(scenario.getPriority());
        resultMessage.setScenario(scenario);
        resultMessage.setUniqueRecipients(scenario.isUniqueRecipients());
        resultMessage.setEscalationOverride(scenario.getEscalationOverride());
        // Device filters and attachments go into new sets, so adding to or removing from the
        // message's sets leaves the scenario's collections unchanged, though the elements are
        // shared.
        resultMessage.setDeviceFilters(new HashSet<>(scenario.getDeviceFilters()));
        resultMessage.setAttachments(new HashSet<>(scenario.getAttachments()));

        // Each scenario recipient is added with its own fill count, which getGroupFillCounts later
        // reports as that recipient's required count.
        for (ScenarioRecipient scenarioRecipient : scenario.getRecipients()) {
            resultMessage.addRecipient(scenarioRecipient.getRecipient(), scenarioRecipient.getFillCount());
        }

        // This check runs after the scenario's bridge type has been copied onto the message. A
        // bridge message ignores the scenario's responses and gets exactly two fixed ones: Accept
        // on phone choice 1, which counts toward fill, and Reject on choice 2, which does not.
        if (resultMessage.isConferenceBridge()) {
            ScenarioResponse conferenceAcceptResponse = new ScenarioResponseImpl();
            conferenceAcceptResponse.setName("Accept");
            conferenceAcceptResponse.setDescription("Accept Conference Bridge Request");
            conferenceAcceptResponse.setPhoneMenuChoice(1);
            conferenceAcceptResponse.setAffectsFill(true);
            ScenarioResponse conferenceRejectResponse = new ScenarioResponseImpl();
            conferenceRejectResponse.setName("Reject");
            conferenceRejectResponse.setDescription("Reject Conference Bridge Request");
            conferenceRejectResponse.setPhoneMenuChoice(2);
            conferenceRejectResponse.setAffectsFill(false);
            resultMessage.addResponse(new EnhancedMessageResponseImpl(conferenceAcceptResponse));
            resultMessage.addResponse(new EnhancedMessageResponseImpl(conferenceRejectResponse));
        } else {
            for (ScenarioResponse scenarioResponse : scenario.getResponses()) {
                resultMessage.addResponse(new EnhancedMessageResponseImpl(scenarioResponse));
            }
        }

        // Replaces the response map with a HashMap holding the same name-to-response entries.
        resultMessage.setResponses(new HashMap<>(resultMessage.getResponses()));

        // The launcher becomes a monitor of the new message.
        resultMessage.addMonitor(new EnhancedMessageMonitorImpl(resultMessage, launcher));

        // Only predicates selected on the scenario are carried over, each tied back to this
        // message; makeEvent later turns their actual values into event data.
        for (ScenarioPredicate scenarioPredicate : scenario.getSelectedScenarioPredicates()) {
            resultMessage.addPredicate(
                    new EnhancedMessagePredicateImpl(resultMessage, scenarioPredicate)
            );
        }

        return resultMessage;
    }

    @Override
    public EnhancedMessage attachEnhancedMessage(EnhancedMessage enhancedMessage) {
        return getEnhancedMessageDAO().attachEnhancedMessage(enhancedMessage);
    }

    @Override
    public void persistEnhancedMessage(EnhancedMessage enhancedMessage) {
        getEnhancedMessageDAO().persistEnhancedMessage(enhancedMessage);
    }

    @Override
    public void deleteEnhancedMessage(EnhancedMessage enhancedMessage) {
        getEnhancedMessageDAO().deleteEnhancedMessage(enhancedMessage);
    }

    @Override
    public EnhancedMessagePredicate getEnhancedMessagePredicateById(long id) {
        return getEnhancedMessageDAO().getEnhancedMessagePredicateById(id);
    }

    @Override
    public long launch(EnhancedMessage enhancedMessage) {
        return launch(enhancedMessage, null, false, null);
    }

    @Override
    public long launch(EnhancedMessage enhancedMessage, VoiceMessage voiceMessage, boolean isVoiceOverriden, Long conferenceId) {
        // A stored message is rebuilt from its scenario and launcher, which gives it a new
        // incident id, and then overlaid with the stored message's current settings, recipients
        // and responses.
        if (enhancedMessage.getId() > 0) {
            // Already stored, so launch a copy of the existing enhanced message
            EnhancedMessage newEM = createEnhancedMessage(enhancedMessage.getScenario(), enhancedMessage.getLauncher());
            // These settings override the scenario values just filled in; name, description,
            // message text, organization, additional fill count, unique recipients, phone intro
            // and predicates stay as rebuilt from the scenario.
            newEM.setPriority(enhancedMessage.getPriority());
            newEM.setDuration(enhancedMessage.getDuration());
            newEM.setDurationDisplay(enhancedMessage.getDurationDisplay());
            newEM.setOverrideDeviceHandling(enhancedMessage.isOverrideDeviceHandling());
            newEM.setRequireAuthentication(enhancedMessage.isRequireAuthentication());
            newEM.setVoiceMailOptions(enhancedMessage.getVoiceMailOptions());
            newEM.setEscalationOverride(enhancedMessage.getEscalationOverride());
            newEM.setNotifyInitiation(enhancedMessage.isNotifyInitiation());
            newEM.setNotifyConclusion(enhancedMessage.isNotifyConclusion());
            newEM.setDeviceFilters(new HashSet<>(enhancedMessage.getDeviceFilters()));
            newEM.setAttachments(enhancedMessage.getAttachments());
            newEM.setConferenceBridgeType(enhancedMessage.getConferenceBridgeType());
            newEM.setExternalBridgeNumber(enhancedMessage.getExternalBridgeNumber());
            newEM.setExternalConferencePhoneNumber(enhancedMessage.getExternalConferencePhoneNumber());
            newEM.setPauseBeforeBridgeNumber(enhancedMessage.getPauseBeforeBridgeNumber());
            newEM.setDialAfterBridgeNumber(enhancedMessage.getDialAfterBridgeNumber());
            // Test mode is copied only here, since createEnhancedMessage never sets it, so a
            // relaunch keeps the stored message's test mode.
            newEM.setIsTestMode(enhancedMessage.getIsTestMode());
            for (EnhancedMessageRecipient r : enhancedMessage.getRecipients()) {
                // The stored message's recipient objects are added to the recipient set the copy
                // already received from the scenario.
                newEM.getRecipients().add(r);
            }
            for (String key : enhancedMessage.getResponses().keySet()) {
                // A stored response whose name matches one copied from the scenario replaces it in
                // the copy's map.
                newEM.getResponses().put(key, enhancedMessage.getResponses().get(key));
            }
            enhancedMessage = newEM;
        }

        // Create & save event
        Event event = makeEvent(enhancedMessage);
        // The attached instance is used from here on, because its id is needed right away by the
        // message and the audit entries.
        event = getEventService().attachEvent(event);
        enhancedMessage.setCreationTime(new Date());
        // Give em the event id as well
        enhancedMessage.setEventId(event.getId());

        //Store definitions of scenario responses in the audit table;
        Set<Map.Entry<String, EnhancedMessageResponse>> scenarioResponses = enhancedMessage.getResponses().entrySet();
        ProcessAuditEvent pae;
        // One RESPONSE_DEFINED audit entry is written per response on the message, tied to the
        // event and its company id and holding that response's definition; a message with no
        // responses writes none.
        for (Map.Entry<String, EnhancedMessageResponse> responseEntry : scenarioResponses) {
            pae = ProcessAuditEvent.createEvent(event, AlarmPointAuditEventType.RESPONSE_DEFINED,
                    Long.valueOf(event.getCompanyId()));
            pae.setTokenMessage(new ResponseDefinedMessage(responseEntry.getValue()).getTokenMessage());
            auditService.saveOrUpdateAuditEvent(pae);
        }

        // Copy the scenario voice message for this event unless it was overridden
        VoiceMessage scenVoiceMessage = enhancedMessage.getScenario().getVoiceMessage();
        // When isVoiceOverriden is true, the voiceMessage argument is used as given and may be
        // null; when false and the scenario has a voice message, the argument is replaced by a
        // copy or by null; when the scenario has none, the argument is kept.
        if (!isVoiceOverriden && scenVoiceMessage != null) {
            // create a copy of the scenario voice resource detail and store with a UUID recording phrase
            long orgId = enhancedMessage.getOrganization().getId();
            ResourceItemDetail scenarioDetail = getResourceService().getResourceItemDetail(scenVoiceMessage);
            if (scenarioDetail == null) {
                // The scenario recording no longer exists, so no voice message is used
                voiceMessage = null;
            } else {
                // A random UUID is both the recording phrase and the description, so each launch
                // stores its recording under its own phrase rather than the scenario's.
                String phrase = UUID.randomUUID().toString();
                ResourceItemDetail newDetail = getResourceService().createResourceItemDetail();
                newDetail.setRecordingPhrase(phrase);
                newDetail.setDescription(phrase); // description and phrase are always the same
                newDetail.setEventDomain(scenarioDetail.getEventDomain());
                // The resource identifier is derived from the new phrase by
                // ResourceServiceImpl.buildRecordingFileName.
                newDetail.setResourceIdentifier(ResourceServiceImpl.buildRecordingFileName(newDetail.getRecordingPhrase()));
                newDetail.setCacheable(scenarioDetail.isCacheable());
                newDetail.setTransient(scenarioDetail.isTransient());
                newDetail.setResourceItemType(ResourceItemType.MESSAGE);
                newDetail.setOrgId(orgId);
                // The new detail is attached before the loop, so every cloned item below refers to
                // an attached detail.
                getResourceService().attachResourceItemDetail(newDetail);
                // for each voice resource item in the scenario voice resource detail,
                // clone and save to the new UUID detail.
                for (ResourceItem item : scenarioDetail.getItems()) {
                    ResourceSet set = item.getResourceSet();
                    ResourceValue value = new ResourceValueImpl();
                    // Only the value string is copied into a new ResourceValue; a null source
                    // value is not set, leaving the new value at its default.
                    if (item.getValue().getValue() != null) {
                        value.setValue(item.getValue().getValue());
                    }
                    ResourceItem newResource = new ResourceItemImpl();
                    newResource.setResourceSet(set);
                    newResource.setDetail(newDetail);
                    // Each clone is a new item starting at version 0 and shares the original
                    // item's resource set.
                    newResource.setVersion(0L);
                    newResource.setValue(value);
                    // Reads the shared resource set's type and discards it; the call only touches
                    // the set before the item is saved.
                    newResource.getResourceSet().getType();
                    getResourceService().saveOrUpdateResourceItem(newResource);
                }
                // The resulting voice message uses the new phrase and the message's organization,
                // while keeping the scenario voice message's domain and language.
                voiceMessage = new VoiceMessageImpl(newDetail.getRecordingPhrase(), orgId, scenVoiceMessage.getDomain(), scenVoiceMessage.getLanguage());
            }
        }

        // Reload the event instead of keeping the attached one
        event = getEventService().getEvent(event.getId());

        // Whatever voice message remains, passed in or cloned, is made dependent on this event and
        // stored before being set on the reloaded event.
        if (voiceMessage != null) {
            voiceMessage.setDependencyType(VoiceMessageDependencyType.EVENT.toString());
            voiceMessage.setDependencyId(enhancedMessage.getEventId());
            getVoiceMessageService().attachVoiceMessage(voiceMessage);
            event.setVoiceMessage(voiceMessage);
        }

        // Reassigned to the returned instance, whose id is read on the next line.
        enhancedMessage = attachEnhancedMessage(enhancedMessage);
        // Now that it has an id (from the attach above)
        event.setEnhancedMessageId(enhancedMessage.getId());

        // Add a boolean to the event indicating that the em is for conference bridge.
        event.getEventCommodity().addData("isConferenceBridge", enhancedMessage.isConferenceBridge());

        // Take the event priority from the xm_priority predicate if it has a value
        Predicate eventPriority = enhancedMessage.getPredicateByName("xm_priority");
        // Only the first value from the xm_priority predicate's iterator is used, passed unchanged
        // to Priority.valueOf for the event and kept as text in the metadata; without a value,
        // only the metadata priority is set, from the message priority's name, and the event's own
        // priority is not touched here.
        if (eventPriority != null && !eventPriority.getValues().isEmpty()) {
            String priorityString = eventPriority.getValues().iterator().next();
            event.setPriority(Priority.valueOf(priorityString));
            event.getEventMetadata().setPriority(priorityString);
        } else {
            event.getEventMetadata().setPriority(enhancedMessage.getPriority().name());
        }
        // Every metadata value is stored as text: booleans as true or false, the duration as
        // decimal text (30 becomes "30"), and voice mail options by enum name.
        event.getEventMetadata().setBypassPhoneIntro(Boolean.toString(enhancedMessage.isBypassPhoneIntro()));
        event.getEventMetadata().setDuration(Integer.toString(enhancedMessage.getDuration()));
        event.getEventMetadata().setEscalationOverride(Boolean.toString(enhancedMessage.getEscalationOverride()));
        event.getEventMetadata().setOverrideDeviceRestrictions(Boolean.toString(enhancedMessage.isOverrideDeviceHandling()));
        event.getEventMetadata().setRequireAuthentication(Boolean.toString(enhancedMessage.isRequireAuthentication()));
        event.getEventMetadata().setVoiceMailOptions(enhancedMessage.getVoiceMailOptions().name());

        //device filters
        attachDeviceFilterCommodity(event, enhancedMessage);

        // Any bridge type other than QUABELOR_BRIDGE skips conference setup entirely.
        if (enhancedMessage.getConferenceBridgeType() == ConferenceBridgeType.QUABELOR_BRIDGE) {
            if (conferenceId == null) {
                // make a new one
                getConferenceService().createHostedConferenceBridge(event.getId());
            } else {
                // use the existing one
                Conference existingConference = getConferenceService().findByConferenceId(Long.parseLong(conferenceId.toString()));
                if (existingConference == null) {
                    // Conference wasn't selected
                    getConferenceService().createHostedConferenceBridge(event.getId());
                } else {
                    // re-use an existing conference
                    event.setConference(existingConference);
                }
            }
        }

        // Persist the event and the enhanced message, then inject the event
        getEventService().persistEvent(event);
        persistEnhancedMessage(enhancedMessage);
        // Injection comes after persistEvent and persistEnhancedMessage, so the notification
        // service receives the event with its metadata, voice message and conference already set.
        getNotificationService().injectEventMessage(event);

        return event.getId();
    }

    /**
     * Writes the names of the message's device filters into the event metadata as a JSON array of
     * strings; filters named Email and SMS give ["Email","SMS"], and no filters give [].
     */
    private void attachDeviceFilterCommodity(Event event, EnhancedMessage enhancedMessage) {
        List<String> deviceFilters = new ArrayList<>();
        for (OrgDeviceName orgDevice : enhancedMessage.getDeviceFilters()) {
            deviceFilters.add(orgDevice.getName());
        }

        Gson gson = new Gson();
        event.getEventMetadata().setDeviceNameFilter(gson.toJson(deviceFilters));
    }

    @Override
    public EnhancedMessageRecipient attachEnhancedMessageRecipient(EnhancedMessageRecipient enhancedMessageRecipient) {
        return getEnhancedMessageDAO().attachEnhancedMessageRecipient(enhancedMessageRecipient);
    }

    @Override
    public void persistEnhancedMessageRecipient(EnhancedMessageRecipient enhancedMessageRecipient) {
        getEnhancedMessageDAO().persistEnhancedMessageRecipient(enhancedMessageRecipient);
    }

    @Override
    public EnhancedMessageResponse attachEnhancedMessageResponse(EnhancedMessageResponse enhancedMessageResponse) {
        return getEnhancedMessageDAO().attachEnhancedMessageResponse(enhancedMessageResponse);
    }

    @Override
    public void persistEnhancedMessageResponse(EnhancedMessageResponse response) {
        getEnhancedMessageDAO().persistEnhancedMessageResponse(response);
    }

    @Override
    public List<EnhancedMessage> getEnhancedMessagesByPersonDateEventIncident(Person person, Date startDate, Date endDate, Long eventId, String incedentId) {
        return getEnhancedMessageDAO().getEnhancedMessagesByPersonDateEventIncident(person, startDate, endDate, eventId, incedentId);
    }

    @Override
    public List<EnhancedMessage> getEnhancedMessagesByIds(Collection<String> ids) {
        List<EnhancedMessage> enhancedMessages = new ArrayList<>();
        for (String id : ids) {
            long realId = Long.parseLong(id);
            enhancedMessages.add(getEnhancedMessage(realId));
        }
        return enhancedMessages;
    }

    @Override
    public List<EnhancedMessage> getEnhancedMessagesByScenario(Scenario scenario) {
        return getEnhancedMessageDAO().findEnhancedMessagesByScenario(scenario);
    }

    @Override
    public List<EnhancedMessage> getActiveEnhancedMessagesByLauncher(Person person) {
        return getEnhancedMessageDAO().getActiveEnhancedMessagesByLauncher(person);
    }

    @Override
    public EnhancedMessage getEnhancedMessageByName(Organization org, String enhancedMessageName) {
        return getEnhancedMessageDAO().getEnhancedMessageByName(org, enhancedMessageName);
    }

    public EnhancedMessageDAO getEnhancedMessageDAO() {
        return enhancedMessageDAO;
    }

    public void setEnhancedMessageDAO(EnhancedMessageDAO enhancedMessageDAO) {
        this.enhancedMessageDAO = enhancedMessageDAO;
    }

    @Override
    public EnhancedMessageMonitor attachEnhancedMessageMonitor(EnhancedMessageMonitor monitor) {
        return getEnhancedMessageDAO().attachEnhancedMessageMonitor(monitor);
    }

    @Override
    public EnhancedMessage getEnhancedMessage(long enhancedMessageId) {
        return getEnhancedMessageDAO().getEnhancedMessageById(enhancedMessageId);
    }

    @Override
    public EnhancedMessage getEnhancedMessageByEvent(long eventId) {
        Query query = sessionFactory.getCurrentSession().createQuery("from EnhancedMessageImpl as e where e.eventId = :eventId").setParameter("eventId", eventId);
        return HibernateCastUtil.iterateFirst(query, null);
    }

    @Override
    public void persistEnhancedMessageMonitor(EnhancedMessageMonitor monitor) {
        getEnhancedMessageDAO().persistEnhancedMessageMonitor(monitor);
    }

    @Override
    public Map<String, List<String>> getGroupFillCounts(EnhancedMessage enhancedMessage) {
        // Instantiate an empty SortedMap
        Map<String, List<String>> fillCountMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Iterate through all EnhancedMessageRecipients
        for (EnhancedMessageRecipient emRecipient : enhancedMessage.getRecipients()) {
            if (-1 != emRecipient.whichFillDoIAffect()) {
                // Get the desired recipient name
                String recipientName = emRecipient.getRecipient().getDisplayName();
                // New list to hold fill requirement and the current fill for a group
                List<String> fillCounts = new ArrayList<>(2);
                // Get the fill requirement from the recipient
                Integer requiredFillCount = emRecipient.getFillCount();
                // Get the current fill count / notification count from the recipient
                Integer currentFillCount = getRecipientFillCount(emRecipient);
                // Add these fill counts to the list
                fillCounts.add(requiredFillCount.toString());
                fillCounts.add(currentFillCount.toString());
                // Put the list into the map with the recipient name as the map key
                fillCountMap.put(recipientName, fillCounts);
            }
        }
        // Return the completed SortedMap
        return fillCountMap;
    }

    @Override
    public int getMiscFillCount(EnhancedMessage enhancedMessage) {
        int miscFillCount = 0;
        // Iterate through all recipients
        for (EnhancedMessageRecipient emRecipient : enhancedMessage.getRecipients()) {
            // Get the fill count for this recipient
            int recipientFill = getRecipientFillCount(emRecipient);
            // Only add positive fill counts of recipients that don't affect a group fill (-1)
            if ((-1 == emRecipient.whichFillDoIAffect()) && (recipientFill > 0)) {
                miscFillCount += recipientFill;
            }
        }
        return miscFillCount;
    }

    /**
     * Fallback tally built from the notification tree instead of audit events, ordered by an
     * EnhancedMessageComparator over the message's responses. Every response name starts with an
     * empty list, so unused responses still appear, and a message without a source notification
     * returns only those empty lists. Only direct recipient-notification children of the source
     * are walked here; addToResponseTallyMapForRecipient descends into teams and groups.
     */
    private Map<String, List<Recipient>> getResponseTallyMapByNotification(EnhancedMessage enhancedMessage) {
        // Create a tally mapping response to the list people who have provided that response
        final EnhancedMessageComparator enhancedMessageComparator = new EnhancedMessageComparator(enhancedMessage.getResponses());
        Map<String, List<Recipient>> tally = new TreeMap<String, List<Recipient>>(enhancedMessageComparator);
        Map<String, EnhancedMessageResponse> responses = enhancedMessage.getResponses();
        for (String response : responses.keySet()) {
            tally.put(response, new ArrayList<Recipient>());
        }

        // Get the SourceNotification
        SourceNotification sourceNotification = enhancedMessage.getNotification();
        if (null == sourceNotification) {
            return tally;
        }

        // Each RecipientNotification within the SourceNotification represents the people or group
        // that were intended to receive this message
        Set<Notification> children = sourceNotification.getChildren();
        for (Notification notification : children) {
            if (notification.isRecipientNotification()) {
                addToResponseTallyMapForRecipient(tally, (RecipientNotification) notification, enhancedMessage.getResponses().keySet());
            }
        }
        return tally;
    }

    @Override
    public Map<String, List<Recipient>> getResponseTallyMap(EnhancedMessage enhancedMessage) {
        // Create a tally mapping response to the list people who have provided that response
        final EnhancedMessageComparator enhancedMessageComparator = new EnhancedMessageComparator(enhancedMessage.getResponses());
        Map<String, List<Recipient>> tally = new TreeMap<String, List<Recipient>>(enhancedMessageComparator);
        Map<String, EnhancedMessageResponse> responses = enhancedMessage.getResponses();
        for (String response : responses.keySet()) {
            tally.put(response, new ArrayList<Recipient>());
        }

        try {
            Collection<AlarmPointAuditEvent> auditEvents = getResponseAuditEvents(enhancedMessage.getEventId());
            for (AlarmPointAuditEvent auditEvent : auditEvents) {
                ResponseMessage responseMessage = new ResponseMessage(auditEvent.getTokenMessage());
                String response = responseMessage.getResponse();
                // tally keys are case insensitive strings
                if (StringUtility.containsIgnoreCase(tally.keySet(), response)) {
                    // Each match adds the Person loaded by the audit entry's person id.
                    Person person = getPersonService().getPerson(responseMessage.getPersonId());
                    tally.get(response).add(person);
                }
            }
            return tally;
        } catch (AlarmPointInvalidDataException ex) {
            // Fall back to the notification data when the audit events can't be read
            return getResponseTallyMapByNotification(enhancedMessage);
        }
    }

    /**
     * Joins a source notification id and a person id with a pipe, so 42 and 7 give "42|7";
     * getResponseAuditEvents uses it to keep one response per pair.
     */
    private String getResponseId(long sourceId, long personId) {
        return Long.toString(sourceId) + '|' + Long.toString(personId);
    }

    /**
     * Recursive step of the notification fallback. A device or person notification adds its
     * recipient at most once, under its earliest valid response, and only when its delivery status
     * is RESPONDED; a team or group adds nothing itself and passes its recipient-notification
     * children through the same step. Any other kind of notification adds nothing.
     */
    private void addToResponseTallyMapForRecipient(Map<String, List<Recipient>> tallyMap, RecipientNotification recipientNotification, Collection<String> validResponses) {
        // If the recipient is a Device or Person, if we find the first response we're done
        if (recipientNotification.isDeviceNotification() || recipientNotification.isPersonNotification()) {
            NotificationResponse response = getFirstValidResponse(recipientNotification, validResponses);
            if (response != null) {
                // get the string from the notification and the real string (for case insensitivity) from the em; and ensuring RESPONDED to count.
                String responseString = getRealResponseString(response.getResponse(), validResponses);
                List<Recipient> recipients = tallyMap.get(responseString);
                if ((recipientNotification.getDeliveryStatus()).compareTo(DeliveryStatus.RESPONDED) == 0) {
                    recipients.add(recipientNotification.getRecipient());
                }
            }
        } else if (recipientNotification.isTeamNotification() || recipientNotification.isGroupNotification()) {
            // Look at the children of teams/groups
            Set<Notification> children = recipientNotification.getChildren();
            for (Notification child : children) {
                if (child.isRecipientNotification()) {
                    addToResponseTallyMapForRecipient(tallyMap, (RecipientNotification) child, validResponses);
                }
            }
        }
    }

    /**
     * True only when the response equals one of the valid names ignoring case; a null response, a
     * null collection or an empty collection gives false.
     */
    private boolean checkResponseIgnoreCase(String response, Collection<String> validResponses) {
        if (response != null && validResponses != null) {
            for (String validResponse: validResponses) {
                if (response.equalsIgnoreCase(validResponse)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Returns the name as spelled on the message for a case-insensitive match, so "yes" against
     * Yes and No gives "Yes"; no match or a null argument gives null, and when two names differ
     * only in case the first one iterated wins.
     */
    private String getRealResponseString(String response, Collection<String> validResponses) {
        if (response != null && validResponses != null) {
            for (String validResponse: validResponses) {
                if (response.equalsIgnoreCase(validResponse)) {
                    return validResponse;
                }
            }
        }
        return null;

    }

    @Override
    public NotificationResponse getFirstValidResponse(RecipientNotification recipientNotification, Collection<String> validResponses) {
        NotificationResponse firstResponse = null;
        if (recipientNotification.isDeviceNotification()) {
            for (NotificationResponse response : recipientNotification.getNotificationResponses()) {
                if (firstResponse == null || response.getResponseTime().before(firstResponse.getResponseTime())) {
                    if (checkResponseIgnoreCase(response.getResponse(), validResponses)) {
                        firstResponse = response;
                    }
                }
            }
        } else if (recipientNotification.isPersonNotification()) {
            for (Notification child : recipientNotification.getChildren()) {
                if (child.isRecipientNotification()) {
                    NotificationResponse response = getFirstValidResponse((RecipientNotification) child, validResponses);
                    if (response != null) {
                        if (firstResponse == null || response.getResponseTime().before(firstResponse.getResponseTime())) {
                            firstResponse = response;
                        }
                    }
                }
            }

            for (NotificationResponse response : recipientNotification.getNotificationResponses()) {
                if (firstResponse == null || response.getResponseTime().before(firstResponse.getResponseTime())) {
                    if (checkResponseIgnoreCase(response.getResponse(), validResponses)) {
                        firstResponse = response;
                    }
                }
            }
        }

        if (recipientNotification.isGroupNotification()) {
            for (NotificationResponse response : recipientNotification.getNotificationResponses()) {
                if (firstResponse == null || response.getResponseTime().before(firstResponse.getResponseTime())) {
                    if (checkResponseIgnoreCase(response.getResponse(), validResponses)) {
                        firstResponse = response;
                    }
                }
            }
        }
        return firstResponse;
    }

    @Override
    public int getMiscDeliveredCount(EnhancedMessage enhancedMessage) {
        int miscDeliveryCount = 0;
        for (EnhancedMessageRecipient enhancedMessageRecipient : enhancedMessage.getRecipients()) {
            Recipient recipient = enhancedMessageRecipient.getRecipient();
            RecipientCategory category = recipient.getCategory();
            if (category == RecipientCategory.DEVICE || category == RecipientCategory.PERSON) {
                SourceNotification sourceNotification = enhancedMessage.getNotification();
                if (null == sourceNotification) {
                    return 0;
                }
                // All Notifications are returned by these
                List<Long> notificationIds = getNotificationService().getRecipientNotificationIds(sourceNotification.getId(), recipient.getTargetName());
                if (notificationIds == null || notificationIds.isEmpty()) {
                    return 0;
                }
                // Only the first notification id returned is used.
                RecipientNotification recipientNotification = getNotificationService().getRecipientNotification(notificationIds.get(0));
                if (recipientNotification == null) {
                    return 0;
                }

                int deliveredCount = countDeliveredNotifications(recipientNotification);
                if (deliveredCount > 0) {
                }
                miscDeliveryCount++;
            }
        }

        return miscDeliveryCount;
    }

    /**
     * Fallback for getRecipientFillCount: loads the first recipient notification for the
     * recipient's target name under the message's source notification and counts with
     * countAllResponses false, so only fill-affecting responses count. Returns 0 when the source
     * notification, the ids or the notification itself is missing.
     */
    private int getRecipientFillCountByNotification(EnhancedMessageRecipient enhancedMessageRecipient) {
        Recipient recipient = enhancedMessageRecipient.getRecipient();

        SourceNotification sourceNotification = enhancedMessageRecipient.getEnhancedMessage().getNotification();
        if (null == sourceNotification) {
            return 0;
        }
        // All Notifications are returned by these
        List<Long> notificationIds = getNotificationService().getRecipientNotificationIds(sourceNotification.getId(), recipient.getTargetName());
        if (null == notificationIds || 0 == notificationIds.size()) {
            return 0;
        }
        RecipientNotification recipientNotification = getNotificationService().getRecipientNotification(notificationIds.get(0));
        if (recipientNotification == null) {
            return 0;
        }

        return countFilledNotifications(recipientNotification, enhancedMessageRecipient.getEnhancedMessage().getResponses(), false);
    }

    @Override
    public int getRecipientFillCount(EnhancedMessageRecipient enhancedMessageRecipient) {
        int count = 0;
        EnhancedMessage enhancedMessage = enhancedMessageRecipient.getEnhancedMessage();
        Collection<AlarmPointAuditEvent> auditEvents = null;
        try {
            auditEvents = getResponseAuditEvents(enhancedMessageRecipient.getEnhancedMessage().getEventId());
        } catch (AlarmPointInvalidDataException ex) {
            // Fall back to the notification data when the audit events can't be read
            return getRecipientFillCountByNotification(enhancedMessageRecipient);
        }
        //find the latest response for a given user notification...
        Map<String, AlarmPointAuditEvent> uniqueResponders = new HashMap<String, AlarmPointAuditEvent>();
        for (AlarmPointAuditEvent auditEvent : auditEvents) {
            // One empty token message abandons the audit path for this recipient entirely, not
            // just that entry.
            if (StringUtility.isEmptyString(auditEvent.getTokenMessage())) {
                return getRecipientFillCountByNotification(enhancedMessageRecipient);
            }
            ResponseMessage responseMessage = new ResponseMessage(auditEvent.getTokenMessage());
            // Filter on sourceRecipientId -- since we're trying to filter audit events to only those for this
            // particular EnhancedMessageRecipient, and should ignore audit events that might've come from other
            // EnhancedMessageRecipients recipients
            Recipient recipient = enhancedMessageRecipient.getRecipient();
            long recipientIdToMatch = recipient.getId();
            // A device recipient is matched through its owner's id instead of its own.
            if (recipient instanceof Device) {
                recipientIdToMatch = ((Device) recipient).getOwner().getId();
            }
            if (recipientIdToMatch == responseMessage.getSourceRecipientId()) {
                // The key pairs source recipient id and person id, such as "12|7"; only the newest
                // audit event per key is kept, and an equal timestamp keeps the one seen first.
                String responderIdentifier = Long.toString(responseMessage.getSourceRecipientId()) + '|' + responseMessage.getPersonId();
                if (uniqueResponders.get(responderIdentifier) != null) {
                    AlarmPointAuditEvent existingAudit = uniqueResponders.get(responderIdentifier);
                    if (existingAudit.getTimestamp().before(auditEvent.getTimestamp())) {
                        uniqueResponders.put(responderIdentifier, auditEvent);
                    }
                } else {
                    uniqueResponders.put(responderIdentifier, auditEvent);
                }
            }
        }
        //for the latest unique responses, count those that have an affectFill and have valid response from the em...
        for (AlarmPointAuditEvent lastUniqueResponse : uniqueResponders.values()) {
            ResponseMessage responseMessage = new ResponseMessage(lastUniqueResponse.getTokenMessage());
            String response = responseMessage.getResponse();
            if (isValidResponse(enhancedMessage, response) && isAffectFill(enhancedMessage, response)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Case-insensitive membership test against the message's response names.
     */
    private boolean isValidResponse(EnhancedMessage em, String response) {
        return StringUtility.containsIgnoreCase(em.getResponses().keySet(), response);
    }

    /**
     * Returns the affectsFill flag of the first response name equal to the text ignoring case; an
     * unknown or null response gives false.
     */
    private boolean isAffectFill(EnhancedMessage em, String response) {
        for (String validResponse : em.getResponses().keySet()) {
            if (validResponse.equalsIgnoreCase(response)) {
                return em.getResponses().get(validResponse).isAffectsFill();
            }
        }
        return false;
    }

    @Override
    public int getRecipientDeliveredCount(EnhancedMessageRecipient enhancedMessageRecipient) {
        Recipient recipient = enhancedMessageRecipient.getRecipient();

        SourceNotification sourceNotification = enhancedMessageRecipient.getEnhancedMessage().getNotification();
        if (null == sourceNotification) {
            return 0;
        }
        // All Notifications are returned by these
        List<Long> notificationIds = getNotificationService().getRecipientNotificationIds(sourceNotification.getId(), recipient.getTargetName());
        if (null == notificationIds || notificationIds.isEmpty()) {
            return 0;
        }
        RecipientNotification recipientNotification = getNotificationService().getRecipientNotification(notificationIds.get(0));
        if (recipientNotification == null) {
            return 0;
        }

        return countDeliveredNotifications(recipientNotification);
    }

    /**
     * Counts PERSON-category nodes in a notification subtree without looking at delivery status: a
     * person node counts 1 and isn't descended into, LIVE and DEVICE children are skipped, and
     * every other child is recursed into. A non-person node with null children gives 0. Example: a
     * group with two person children and one device child gives 2.
     */
    private int countDeliveredNotifications(Notification recipientNotification) {
        if (recipientNotification.getCategory() == NotificationCategory.PERSON) {
            return 1;
        } else {
            int notificationCount = 0;
            Set<Notification> notificationsToCount;
            notificationsToCount = recipientNotification.getChildren();
            if (notificationsToCount != null) {
                for (Notification notification : notificationsToCount) {
                    NotificationCategory cat = notification.getCategory();
                    switch (cat) {
                        case LIVE:
                        case DEVICE:
                            // don't have to check if the devices are delivered... though if we wanted these to be attempted would need to do that
                            break;
                        default:
                            notificationCount += countDeliveredNotifications(notification);
                    }
                }
            }
            return notificationCount;
        }
    }

    /**
     * Counts person and device nodes in a subtree that responded with one of the message's
     * responses. Such a node counts 1 when its earliest valid response names a fill-affecting
     * response, or countAllResponses is true, and its status is RESPONDED; LIVE nodes count 0 and
     * other nodes sum their children. Example: a group whose persons answered Accept, affecting
     * fill and RESPONDED, and Reject gives 1.
     */
    private int countFilledNotifications(Notification recipientNotification,
        Map<String, EnhancedMessageResponse> enhancedMessageResponses, boolean countAllResponses) {
        int notificationCount = 0;

        if ((recipientNotification.getCategory() == NotificationCategory.PERSON) || (recipientNotification.getCategory() == NotificationCategory.DEVICE)) {
            // Person and device nodes are cast without a check, so nodes of those categories must
            // be RecipientNotification instances.
            NotificationResponse response = this.getFirstValidResponse((RecipientNotification) recipientNotification, enhancedMessageResponses.keySet());
            if (response == null) {
                return 0;
            }
            String reply = getRealResponseString(response.getResponse(), enhancedMessageResponses.keySet());
            EnhancedMessageResponse enhancedMessageResponse;
            for (Map.Entry<String, EnhancedMessageResponse> entry : enhancedMessageResponses.entrySet()) {
                enhancedMessageResponse = entry.getValue();
                // reply is a map key as spelled on the message, compared here with each response's
                // own name ignoring case.
                if (enhancedMessageResponse.getName().equalsIgnoreCase(reply)) {
                    if ((enhancedMessageResponse.isAffectsFill() || countAllResponses) && ((recipientNotification.getDeliveryStatus()).compareTo(DeliveryStatus.RESPONDED) == 0)) {
                        return 1;
                    }
                }
            }
            return 0;
        } else {
            NotificationCategory cat = recipientNotification.getCategory();
            switch (cat) {
                case LIVE:
                case DEVICE:
                    break;
                default:
                    // Count the filled notifications of the children
                    Set<Notification> notifications = recipientNotification.getChildren();
                    for (Notification notification : notifications) {
                        notificationCount += countFilledNotifications(notification, enhancedMessageResponses, countAllResponses);
                    }
            }
        }

        return notificationCount;
    }

    public EventService getEventService() {
        return eventService;
    }

    public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    public MessageDomainService getMessageDomainService() {
        return messageDomainService;
    }

    public void setMessageDomainService(MessageDomainService messageDomainService) {
        this.messageDomainService = messageDomainService;
    }

    /**
     * Builds an unsaved EventImpl whose incident id, domain and company come from the message. The
     * event commodity gets a recipients list of notification target names, the message text as
     * payload when it isn't empty, sender details when there is a launcher, and one value list per
     * predicate. The enhanced message id set here is the message's id at this point; launch
     * replaces it once the message has been attached.
     */
    private Event makeEvent(EnhancedMessage enhancedMessage) {
        EventImpl event = new EventImpl();
        event.setIncidentId(enhancedMessage.getIncidentId());
        event.setDomain(enhancedMessage.getMessageDomain().getEventDomain());
        event.setCompanyId(enhancedMessage.getOrganization().getId());
        event.setCompanyName(enhancedMessage.getOrganization().getName());

        // Refreshes the MessageDomain in the session
        getMessageDomainService().saveOrUpdateMessageDomain(enhancedMessage.getMessageDomain());

        event.setDomainName(enhancedMessage.getMessageDomain().getEventDomain().getName());
        event.setEnhancedMessageId(enhancedMessage.getId());

        // Add additional metadata to the event
        List<String> recipients = new ArrayList<String>();
        for (EnhancedMessageRecipient recipient : enhancedMessage.getRecipients()) {
            recipients.add(recipient.getRecipient().getNotificationTargetName());
        }
        event.getEventCommodity().addData("recipients", recipients);

        if (!StringUtility.isEmptyString(enhancedMessage.getMessage())) {
            event.getEventCommodity().addData("payload", enhancedMessage.getMessage());
        }

        Person sender = enhancedMessage.getLauncher();
        // Each sender detail is added only when present, so the event data can lack the
        // organization, firstName or lastName keys.
        if (sender != null) {
            event.setSender(sender.getTargetName());
            event.getEventCommodity().addData("sender", sender.getTargetName());
            if (sender.getOrganization() != null) {
                event.getEventCommodity().addData("organization", sender.getOrganization().getName());
            }
            if (sender.getFirstName() != null) {
                event.getEventCommodity().addData("firstName", sender.getFirstName());
            }
            if (sender.getLastName() != null) {
                event.getEventCommodity().addData("lastName", sender.getLastName());
            }
        }

        //set the event data with message predicates
        for (Predicate predicate : enhancedMessage.getPredicates()) {
            List<String> valueList = new ArrayList<String>();
            for (EnhancedMessagePredicateValue value : ((EnhancedMessagePredicate) predicate).getActualValues()) {
                valueList.add(value.getValue());
            }
            event.getEventCommodity().addData(predicate.getName(), valueList);
        }
        return event;
    }

    @Override
    public boolean haltEnhancedMessage(long enhancedMessageId, Person halter) {
        return haltEnhancedMessage(enhancedMessageId, halter, DeviceType.BROWSER);
    }

    @Override
    public boolean haltEnhancedMessage(long enhancedMessageId, Person halter, DeviceType deviceType) {
        /*
         * The enhanced message is attached to the hibernate session again so that the halter can be updated.
         */
        EnhancedMessage em = getEnhancedMessage(enhancedMessageId);
        //by attaching, we force the proxies to be resolved
        attachEnhancedMessage(em);
        // Only halt messages that are not completed or halted yet and have a notification
        if ((em.getCompletionStatus() == null) && (em.getHalter() == null) && (em.getNotification() != null)) {
            getNotificationService().injectResponseMessage(em.getNotification().getId(), NotificationEventStatus.RECEIVED_RESPONSE,
                    "QUABELOR_HALT", null, halter, deviceType);
            em.setHalter(halter);
            //make sure to persist it up (commit db)
            this.persistEnhancedMessage(em);
            return true;
        }
        return false;
    }

    /**
     * Reduces the event's response audit events to the newest one per source recipient
     * notification and person, keyed by getResponseId. Example: person 7 answering Yes at 10:00
     * then No at 10:03 through notification 42 leaves only the No event under "42|7", and equal
     * timestamps keep the first seen. The result is the map's values view, in no fixed order;
     * callers catch AlarmPointInvalidDataException to switch to the notification-based counts.
     */
    protected Collection<AlarmPointAuditEvent> getResponseAuditEvents(long eventId) throws AlarmPointInvalidDataException {
        Map<String, AlarmPointAuditEvent> recipientToResponseMap = new HashMap<String, AlarmPointAuditEvent>();
        for (AlarmPointAuditEvent auditEvent : getEnhancedMessageDAO().getResponseAuditEvents(eventId)) {
            ResponseMessage responseMessage = new ResponseMessage(auditEvent.getTokenMessage());
            Long personId = responseMessage.getPersonId();
            Long sourceId = responseMessage.getSourceRecipientNotification();
            String responseId = getResponseId(sourceId, personId);
            if (recipientToResponseMap.containsKey(responseId)) {
                AlarmPointAuditEvent existingEvent = recipientToResponseMap.get(responseId);
                if (existingEvent.getTimestamp().before(auditEvent.getTimestamp())) {
                    recipientToResponseMap.put(responseId, auditEvent);
                }
            } else {
                recipientToResponseMap.put(responseId, auditEvent);
            }
        }

        return recipientToResponseMap.values();
    }

    public VoiceMessageService getVoiceMessageService() {
        return voiceMessageService;
    }

    public void setVoiceMessageService(VoiceMessageService voiceMessageService) {
        this.voiceMessageService = voiceMessageService;
    }

    public ResourceService getResourceService() {
        return resourceService;
    }

    public void setResourceService(ResourceService resourceService) {
        this.resourceService = resourceService;
    }

    public MessageDAO getMessageDAO() {
        return messageDAO;
    }

    public void setMessageDAO(MessageDAO messageDAO) {
        this.messageDAO = messageDAO;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public ConferenceService getConferenceService() {
        return conferenceService;
    }

    public void setConferenceService(ConferenceService conferenceService) {
        this.conferenceService = conferenceService;
    }

    public PersonService getPersonService() {
        return personService;
    }

    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

}
