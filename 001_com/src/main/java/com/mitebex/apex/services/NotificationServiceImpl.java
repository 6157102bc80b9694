/*
 * Runs the node's notification service, a single facade over the notification, event, recipient,
 * process, configuration and organization stores. It loads and saves the notification tree
 * (source, team, group, person, device and live notifications) and turns requests into events or
 * messages. Request methods such as the injectNewMessage overloads, injectValidationMessage and
 * initiatePhoneRecordingCallOut build an EventImpl and fill its commodity under keys from the
 * unmasked STRINGS table. Most of them end in injectEventMessage, which persists the event before
 * queueing an inbound message. Delink, deliver, requeue, suspend, resume and timeout paths resolve
 * notification ids, usually audit first, then post on a node context or inject through MessageDAO.
 * Every collaborator is injected through a setter and must be set before a method that reaches it
 * runs.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.audit.messages.ResponseMessage;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.broker.process.scriptObjects.EventScriptObject;
import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.communication.messages.DeliverNotificationsMessage;
import com.mitebex.apex.component.communication.messages.EventDeleteMessage;
import com.mitebex.apex.component.communication.messages.GenerateNotificationsMessage;
import com.mitebex.apex.component.communication.messages.InboundEventMessage;
import com.mitebex.apex.component.communication.messages.InboundEventMessageImpl;
import com.mitebex.apex.component.communication.messages.ProcessNotificationEventMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.communication.messages.RequeueNotificationMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.DeviceNotificationDAO;
import com.mitebex.apex.dao.GroupNotificationDAO;
import com.mitebex.apex.dao.LiveNotificationDAO;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.dao.NotificationEventDAO;
import com.mitebex.apex.dao.PersonNotificationDAO;
import com.mitebex.apex.dao.ProcessDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.RecipientNotificationDAO;
import com.mitebex.apex.dao.ResponseOrder;
import com.mitebex.apex.dao.ScriptObjectDAO;
import com.mitebex.apex.dao.ScriptPackageVersionDAO;
import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.TeamNotificationDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.hibernate.SiteDAOImpl;
import com.mitebex.apex.dao.jdbc.SpringJDBCDAOImpl;
import com.mitebex.apex.exceptions.AlarmPointCircularReferenceException;
import com.mitebex.apex.exceptions.AlarmPointExecutionException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TokenizedLiveNotification;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.ConclusionNotificationContextKey;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.process.AlarmPointProcess;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.services.model.DynamicTeamDomainService;
import com.mitebex.apex.services.node.ContactSessionService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.timing.TimingLog;
import com.mitebex.apex.services.timing.TimingLogService;
import com.mitebex.apex.services.utils.EventTeamsPropertyParser;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.MRUTable;
import com.mitebex.foundation.utility.StringUtility;
import com.thoughtworks.xstream.core.BaseException;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.VoiceXMLUtil;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.services.properties.PropertyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Inherits the logError, logWarn, logInfo, logDebug, logString and ensureValid helpers used
 * throughout. The only state it holds is the injected collaborators and the static STRINGS table,
 * so calls share nothing beyond what those collaborators keep.
 */
public class NotificationServiceImpl extends AlarmPointObject implements NotificationService
{
    private RecipientDAO recipientDAO;
    /**
     * Team recipient store, used only to rotate event-based round-robin teams; the field named
     * teamDAO below holds the team notification DAO instead.
     */
    private TeamDAO teamRecipientDAO;
    /**
     * Backs every live-notification lookup, state update and expiry query, always reached through
     * getLiveNotificationDAO.
     */
    private LiveNotificationDAO liveDAO;
    private DeviceNotificationDAO deviceNotificationDAO;
    private PersonNotificationDAO personNotificationDAO;
    /**
     * Despite its name this is the team notification DAO, exposed through getTeamNotificationDAO;
     * the team recipient DAO is teamRecipientDAO above.
     */
    private TeamNotificationDAO teamDAO;
    private GroupNotificationDAO groupDAO;
    private SourceNotificationDAO sourceDAO;
    private RecipientNotificationDAO recipientNotificationDAO;
    private NotificationDAO notificationDAO;
    private NotificationEventDAO notificationEventDAO;
    private ProcessDAO processDAO;
    private DeviceDAO deviceDAO;
    /**
     * Queue for the messages this service injects rather than posting on a node context: inbound
     * events, response messages, delink and deliver lists, and failures.
     */
    private MessageDAO messageDAO;
    /**
     * Used to persist and load events, to map person notifications to event ids and to find an
     * event's owner.
     */
    private EventService eventService;
    /**
     * Its only use is newPrimaryKey, which supplies the numeric suffix of each generated incident
     * id.
     */
    private SpringJDBCDAOImpl JDBCDAO;
    private ConfigurationDAO configurationDAO;
    private OrganizationDAO organizationDAO;

    private DynamicTeamDomainService dynamicTeamService;
    private AuditService auditService;
    private SubscriptionService subscriptionService;
    private DeviceService deviceService;
    private LocaleService localeService;
    private PersonService personService;
    private GroupService groupService;
    private ContactSessionService contactSessionService;
    /**
     * Produces the masked form of a response text that goes into the injected-response audit.
     */
    private PresentationService presentationService;

    /**
     * Receives a timing entry for each event that injectEventMessage queues.
     */
    private TimingLogService timingLogService;
    /**
     * This and the next three services are read only by sendOncallReminderNotification.
     */
    private ApplicationService applicationService;
    private MessagePanelService messagePanelService;
    private PropertyService propertyService;
    private ApplicationMessageDeliveryService applicationMessageDeliveryService;

    /**
     * Set the timing log service
     *
     * @param timingLogService timing log service
     */
    public void setTimingLogService(TimingLogService timingLogService)
    {
        this.timingLogService = timingLogService;
    }

    /**
     * Together with scriptPackageVersionDAO, used only to rebuild a conclusion notification's
     * interaction context.
     */
    private ScriptObjectDAO scriptObjectDAO;
    private ScriptPackageVersionDAO scriptPackageVersionDAO;

    /**
     * Turns the site names parsed from an event-teams value into site records within the event's
     * company.
     */
    private SiteDAOImpl siteDAO;

    /**
     * Unmasked string table, filled once by the static initializer; STRINGS[n] is always the
     * unmasked form of masked entry n, so reordering the masked entries would shift keys, prefixes
     * and messages used across the class.
     */
    private static final String[] STRINGS;

    /**
     * Runs at class load, before any method can read STRINGS, and sizes STRINGS to the masked
     * table so indexes match one to one.
     */
    static
    {
        // Sixty entries in six rows of ten; an entry's index is its row times ten plus its column,
        // e.g. row 2, column 7 is index 27.
        final String[] masked = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[masked.length];
        // Each index is unmasked independently, since the key depends only on the character's
        // position within its own entry.
        for (int index = 0; index < masked.length; index++)
        {
            STRINGS[index] = unmask(masked[index]);
        }
    }

    /**
     * Reverses the rolling XOR mask applied to the entries of the string table.
     */
    private static String unmask(final String value)
    {
        // Works on a fresh character array taken from the argument, so the input String is left as
        // it is.
        final char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++)
        {
            final int mask;
            // The key cycles with period five: position 7 gives 7 % 5 = 2 and uses the case 2 key,
            // while positions 0, 5 and 10 share the case 0 key.
            switch (position % 5)
            {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 35;
                    break;
                default:
                    mask = 90;
                    break;
            }
            // XOR with the same key is its own inverse, so masking and unmasking are the same
            // operation applied to the same position.
            chars[position] = (char) (chars[position] ^ mask);
        }
        // intern() hands back the pooled instance, so equal table entries share one String object
        // for the life of the class.
        return new String(chars).intern();
    }

    public NotificationDAO getNotificationDAO()
    {
        return notificationDAO;
    }

    public void setNotificationDAO(NotificationDAO dao)
    {
        this.notificationDAO = dao;
    }

    public LiveNotificationDAO getLiveNotificationDAO()
    {
        return liveDAO;
    }

    public void setLiveNotificationDAO(LiveNotificationDAO dao)
    {
        this.liveDAO = dao;
    }

    public DeviceNotificationDAO getDeviceNotificationDAO()
    {
        return deviceNotificationDAO;
    }

    public void setDeviceNotificationDAO(DeviceNotificationDAO deviceNotificationDAO)
    {
        this.deviceNotificationDAO = deviceNotificationDAO;
    }

    public PersonNotificationDAO getPersonNotificationDAO()
    {
        return personNotificationDAO;
    }

    public void setPersonNotificationDAO(PersonNotificationDAO personNotificationDAO)
    {
        this.personNotificationDAO = personNotificationDAO;
    }

    public TeamNotificationDAO getTeamNotificationDAO()
    {
        return teamDAO;
    }

    public void setTeamNotificationDAO(TeamNotificationDAO teamDAO)
    {
        this.teamDAO = teamDAO;
    }

    public GroupNotificationDAO getGroupNotificationDAO()
    {
        return groupDAO;
    }

    public void setGroupNotificationDAO(GroupNotificationDAO groupDAO)
    {
        this.groupDAO = groupDAO;
    }

    public SourceNotificationDAO getSourceNotificationDAO()
    {
        return sourceDAO;
    }

    public void setSourceNotificationDAO(SourceNotificationDAO sourceDAO)
    {
        this.sourceDAO = sourceDAO;
    }

    public RecipientNotificationDAO getRecipientNotificationDAO()
    {
        return recipientNotificationDAO;
    }

    public void setRecipientNotificationDAO(RecipientNotificationDAO recipientNotificationDAO)
    {
        this.recipientNotificationDAO = recipientNotificationDAO;
    }

    public ProcessDAO getProcessDAO()
    {
        return processDAO;
    }

    public void setProcessDAO(ProcessDAO processDAO)
    {
        this.processDAO = processDAO;
    }

    public RecipientDAO getRecipientDAO()
    {
        return recipientDAO;
    }

    public void setRecipientDAO(RecipientDAO recipientDAO)
    {
        this.recipientDAO = recipientDAO;
    }

    public NotificationEventDAO getNotificationEventDAO()
    {
        return notificationEventDAO;
    }

    public void setNotificationEventDAO(NotificationEventDAO notificationEventDAO)
    {
        this.notificationEventDAO = notificationEventDAO;
    }

    public MessageDAO getMessageDAO()
    {
        return messageDAO;
    }

    public void setMessageDAO(MessageDAO messageDAO)
    {
        this.messageDAO = messageDAO;
    }

    public DeviceDAO getDeviceDAO()
    {
        return deviceDAO;
    }

    public void setDeviceDAO(DeviceDAO deviceDAO)
    {
        this.deviceDAO = deviceDAO;
    }


    public void setEventService(EventService eventService)
    {
        this.eventService = eventService;
    }

    public SpringJDBCDAOImpl getJDBCDAO()
    {
        return JDBCDAO;
    }

    public void setJDBCDAO(SpringJDBCDAOImpl JDBCDAO)
    {
        this.JDBCDAO = JDBCDAO;
    }

    public ConfigurationDAO getConfigurationDAO()
    {
        return configurationDAO;
    }

    public OrganizationDAO getOrganizationDAO()
    {
        return organizationDAO;
    }

    public void setOrganizationDAO(OrganizationDAO organizationDAO)
    {
        this.organizationDAO = organizationDAO;
    }

    public void setConfigurationDAO(ConfigurationDAO configurationDAO)
    {
        this.configurationDAO = configurationDAO;
    }

    public SubscriptionService getSubscriptionService()
    {
        return subscriptionService;
    }

    public void setSubscriptionService(SubscriptionService subscriptionService)
    {
        this.subscriptionService = subscriptionService;
    }


    public LiveNotification getLiveNotificationById(final long id)
    {
        return getLiveNotificationDAO().getNotification(id);
    }

    public void saveOrUpdateLiveNotification(final LiveNotification notification)
    {
        getLiveNotificationDAO().saveOrUpdateNotification(notification);
    }

    public DeviceNotification getDeviceNotification(final long id)
    {
        return getDeviceNotificationDAO().getNotification(id);
    }

    public void saveOrUpdateDeviceNotification(final DeviceNotification notification)
    {
        getDeviceNotificationDAO().saveOrUpdateNotification(notification);
    }

    public RecipientNotification getRecipientNotification(final long id)
    {
        return getRecipientNotificationDAO().getNotification(id);
    }

    /**
     * Two steps: the subscription service finds the recipient's subscriptions, and that untyped
     * collection is passed to the recipient-notification DAO, which finds the notifications raised
     * for those subscriptions.
     */
    public Collection<RecipientNotification> getSubscribedNotifications(final GroupableRecipient recipient)
    {
        final Collection subscription = getSubscriptionService().getSubscriptionsForRecipient(recipient);
        return getRecipientNotificationDAO().getSubscribedNotifications(subscription);
    }

    public PersonNotification getPersonNotification(final long id)
    {
        return getPersonNotificationDAO().getNotification(id);
    }

    /**
     * The response order is passed straight to the DAO, which decides how the returned ids are
     * sorted.
     */
    public List<Long> getActivePersonNotificationIds(final long personId, final ResponseOrder responseOrder)
    {
        return getPersonNotificationDAO().getActiveNotificationIds(personId, responseOrder);
    }

    public List<PersonNotification> getActivePersonNotifications(final Person person)
    {
        return getPersonNotificationDAO().getActiveNotifications(person);
    }

    public Collection<DeviceNotification> getDeviceNotifications(final Device device)
    {
        return getDeviceNotificationDAO().getNotifications(device);
    }

    public void saveOrUpdatePersonNotification(final PersonNotification notification)
    {
        getPersonNotificationDAO().saveOrUpdateNotification(notification);
    }

    public TeamNotification getTeamNotification(final long id)
    {
        return getTeamNotificationDAO().getNotification(id);
    }

    public void saveOrUpdateTeamNotification(final TeamNotification notification)
    {
        getTeamNotificationDAO().saveOrUpdateNotification(notification);
    }

    public GroupNotification getGroupNotification(final long id)
    {
        return getGroupNotificationDAO().getNotification(id);
    }

    public Collection<GroupNotification> getActiveRelatedGroupNotifications(final Person person)
    {
        return getGroupNotificationDAO().getActiveRelatedGroupNotifications(person);
    }

    public List<GroupNotification> getActiveGroupNotifications(final Group group)
    {
        return getGroupNotificationDAO().getActiveNotifications(group);
    }

    public void saveOrUpdateGroupNotification(final GroupNotification notification)
    {
        getGroupNotificationDAO().saveOrUpdateNotification(notification);
    }

    public SourceNotification getSourceNotification(final long id)
    {
        return getSourceNotificationDAO().getNotification(id);
    }

    public List<SourceNotification> getSourceNotificationBySubscriptionId(long id)
    {
        return getSourceNotificationDAO().getSourceNotificationBySubscriptionId(id);
    }

    public void saveOrUpdateSourceNotification(final SourceNotification notification)
    {
        getSourceNotificationDAO().saveOrUpdateNotification(notification);
    }

    public List<LiveNotification> getAllNotificationsForPerson(final Person person)
    {
        return getLiveNotificationDAO().getAllNotificationsForPerson(person);
    }

    public void saveOrUpdateNotification(final Notification notification)
    {
        getNotificationDAO().saveOrUpdate(notification);
    }

    public Notification getNotification(final long id)
    {
        // Loads by id against the NotificationBase mapping, so one lookup serves every
        // notification category; several methods below treat a null result as a missing
        // notification.
        return getNotificationDAO().get(id, NotificationBase.class);
    }

    public void deleteNotificationEvent(final long eventId)
    {
        getNotificationEventDAO().deleteNotificationEvent(eventId);
    }

    public void deleteNotificationEvent(final NotificationEvent event)
    {
        getNotificationEventDAO().deleteNotificationEvent(event);
    }

    public void saveOrUpdateNotificationEvent(final NotificationEvent event)
    {
        getNotificationEventDAO().saveOrUpdateNotificationEvent(event);
    }


    /**
     * Returns false, after logging, when the event names no target or the target id no longer
     * loads; otherwise it hands the event to the loaded notification and returns true.
     */
    public boolean processNotificationEvent(final NotificationEvent event)
    {
        if (event.getTargetNotification() == null)
        {
            logError(LogMessages.MISSING_TARGET_NOTIFICATION, event.getEventId());
            return false;
        }

        final Notification notification = getNotification(event.getTargetNotification().getId());
        if (notification == null)
        {
            logError(LogMessages.UNABLE_TO_RETRIEVE_NOTIFICATION, event.getTargetNotification().getId(), event.getEventId());
            return false;
        }

        // The event's target is swapped for the instance just loaded through getNotification, so
        // process works on that instance rather than on the reference the event carried.
        event.setTargetNotification(notification);
        notification.process(event);
        return true;
    }

    /**
     * This method prepares the source notifications by resolving all recipients
     * and then create their associated notification entries.
     *
     * @param sourceNotification the source notification
     */
    public int populateSourceRecipients(final SourceNotification sourceNotification)
    {
        // Counts target names that resolved to a recipient and is the return value; it is not the
        // number of recipients added, because one person target can expand into several
        // replacement people.
        int currentCounter = 0;
        // Collects the resolved target names, each followed by the STRINGS[26] separator, for the
        // info log at the end only.
        final StringBuffer resolvedRecipients = new StringBuffer();
        final RecipientDAO dao = getRecipientDAO();
        // Recipients are looked up only inside the organization of the event's company; there is
        // no default-organization fallback here, unlike getRealRecipients.
        final Organization organization = getOrganizationDAO().getOrganizationById(sourceNotification.getEvent().getCompanyId());

        //Link the recipients of the event teams, if that property is set
        final String teams = sourceNotification.getEvent().getEventCommodity().getStringValue(STRINGS[27]);
        // Runs before the targeted names are resolved, and does nothing for an empty value or for
        // initiation and conclusion notifications.
        populateTargetRecipientsFromEventTeams(sourceNotification,teams,organization.getId());

        for(final String targetName : sourceNotification.getTargetedRecipients())
        {
            try
            {
                // A null result skips the name without auditing it, while
                // AlarmPointNotFoundException is audited and logged in the catch below.
                final Recipient recipient = dao.findRecipientInOrg(organization, targetName);

                if(recipient!=null)
                {
                    resolvedRecipients.append(targetName);
                    resolvedRecipients.append(STRINGS[26]);
                    currentCounter++;

                    if(recipient.getCategory() == RecipientCategory.PERSON)
                    {
                        final Person person = (Person) recipient;
                        // Evaluated at the current time with an empty set as its starting
                        // argument; the returned set may hold people other than the targeted
                        // person, which the next check detects.
                        final Set<Person> actualRecipients = person.getActualRecipients(new Date(), new HashSet<Person>());

                        // A replacement audit is written only when the first person in the set's
                        // iteration order is not the targeted one; e.g. target id 12 returning
                        // people 40 and 41 writes an audit listing their display names, while a
                        // set starting with id 12 writes none.
                        if(actualRecipients.size() > 0 && actualRecipients.iterator().next().getId() != recipient.getId())
                        {
                            final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(sourceNotification, AlarmPointAuditEventType.REPLACEMENT);
                            auditEvent.setRecipientId(recipient.getId());
                            final Iterator<Person> iter = actualRecipients.iterator();
                            final StringBuilder auditMessage = new StringBuilder();
                            while(iter.hasNext())
                            {
                                auditMessage.append(iter.next().getDisplayName());
                                auditMessage.append(STRINGS[26]);
                                if(LogMessages.z)
                                    break;
                            }
                            // The audit is attached to the targeted recipient's id, while its
                            // message lists the replacement display names.
                            auditEvent.setAuditMessage(auditMessage.substring(0, auditMessage.length() - 2)); //drops the trailing separator
                            getAuditService().saveOrUpdateAuditEvent(auditEvent);
                        }

                        // For a person target, the people from the replacement lookup are the ones
                        // attached to the source notification.
                        for(final Person replacementPerson : actualRecipients)
                        {
                        	sourceNotification.addRecipient(replacementPerson);
                        	if(LogMessages.z)
                        	    break;
                        }
                        if(LogMessages.z)
                        sourceNotification.addRecipient(recipient);
                    }
                    else
                    {
                    	// Teams, groups, devices and other non-person recipients are attached
                    	// exactly as resolved, with no replacement lookup.
                    	sourceNotification.addRecipient(recipient);
                    }
                }
            }
            catch(final AlarmPointNotFoundException e)
            {
                // The missing name becomes a RECIPIENT_NOT_FOUND audit whose message is the target
                // name, plus a warning, and is not rethrown.
                final NotificationAuditEvent event = NotificationAuditEvent.createEvent(sourceNotification, AlarmPointAuditEventType.RECIPIENT_NOT_FOUND);
                event.setAuditMessage(targetName);
                getAuditService().saveOrUpdateAuditEvent(event);
                logWarn(LogMessages.RECIPIENT_NOT_FOUND, targetName);
            }
            if(LogMessages.z)
                break;
        }

        // The source notification is saved once, after recipients have been attached.
        saveOrUpdateSourceNotification(sourceNotification);

        // With no event-teams value the resolved target names are logged.
        if(StringUtility.isEmptyString(teams)) {
            logInfo(LogMessages.RECIPIENTS, resolvedRecipients);
            if(!LogMessages.z)
                return currentCounter;
        }
        // With an event-teams value set, the raw value is logged instead of the resolved names.
        logInfo(LogMessages.EVENT_TEAMS, teams);

        return currentCounter;
    }

    /**
     * Parses site names from the event-teams value and loads those sites in the company. It then
     * links the person target names found at the sites to the source notification and writes an
     * EVENT_TEAMS audit that carries the raw value.
     */
    private void populateTargetRecipientsFromEventTeams(SourceNotification sourceNotification, String teams, long companyId){
        if(!StringUtility.isEmptyString(teams) && !sourceNotification.isInitiationOrConclusion()){
            List<String> targetSites =  EventTeamsPropertyParser.parseSites(teams);
            List sites = siteDAO.getSitesByNames(companyId,targetSites);
            sourceNotification.link(personService
                    .getPersonTargetNamesBySiteIds(sites));
            NotificationAuditEvent event = NotificationAuditEvent.createEvent(sourceNotification, AlarmPointAuditEventType.EVENT_TEAMS, teams);
            getAuditService().saveOrUpdateAuditEvent(event);
        }
    }


    /**
     * This method prepares the source notifications by resolving all recipients
     *
     * @param targetIds recipients that needs to be resolved to real recipients
     */
     public List<Recipient> getRealRecipients(final Organization org, final Collection<String> targetIds)
    {
        // Unlike populateSourceRecipients this only returns the resolved recipients; it neither
        // attaches them to a notification nor writes audits.
        final RecipientDAO dao = getRecipientDAO();
        final List<Recipient> recipients = new ArrayList<Recipient>();
        // resolve all the recipients

        for (final String targetName : targetIds)
        {
            try
            {
                Recipient recipient = dao.findRecipientInOrg(org, targetName);

                // Fall back to the default organization
                if(recipient==null){
                     Organization defaultOrg = getOrganizationDAO().getDefaultOrganization();
                     recipient = dao.findRecipientInOrg(defaultOrg, targetName);
                }

                if (recipient != null)
                {
                    if (recipient.getCategory() == RecipientCategory.PERSON)
                    {
                        final Person person = (Person) recipient;
                        // Starts empty, so a circular replacement chain, which is logged as a
                        // warning, adds no people for that target instead of aborting resolution
                        // of the other names.
                        Set<Person> actualRecipients = new HashSet<Person>();
                        try
                        {
                            actualRecipients = person.getActualRecipients(new Date(), new HashSet<Person>());
                        }
                        catch(AlarmPointCircularReferenceException e)
                        {
                           logWarn(LogMessages.REPLACEMENT_CIRCULAR_REFERENCE, recipient.getNotificationTargetName());
                        }

                        // The list may hold the same person more than once when several targets
                        // share a replacement, since an ArrayList does not deduplicate.
                        for (final Person replacementPerson : actualRecipients)
                        {
                            recipients.add(replacementPerson);
                            if(LogMessages.z)
                                break;
                        }

                        if(LogMessages.z)
                            recipients.add(recipient);
                    }
                    else
                    {
                        // Non-person recipients are added as resolved.
                        recipients.add(recipient);
                    }
                }
            }
            catch (final AlarmPointNotFoundException e)
            {
                // A name missing in both organizations is only logged; resolution goes on with the
                // next name.
                logWarn(LogMessages.RECIPIENT_NOT_FOUND, targetName);
            }
            if(LogMessages.z)
                break;
        }

        return recipients;
    }

    /**
     * This method gets the recipients from CRUD without checking for replacements
     *
     * @param targetNames it's not the recipientId it's the targetName
     * @return collection of existing Recipients (person, device, group, team) in DB
     */
     public List<Recipient> getRecipients(final Organization org, final Collection<String> targetNames)
    {
        // Uses findRecipient rather than findRecipientInOrg and has no default-organization
        // fallback; names missing by null or by exception are left out, so the list can be shorter
        // than targetNames.
        final RecipientDAO dao = getRecipientDAO();
        final List<Recipient> recipients = new ArrayList<Recipient>();
        // resolve all the recipient

        for (final String targetName : targetNames)
        {
            try
            {
                final Recipient recipient = dao.findRecipient(org, targetName);

                if (recipient != null)
                    recipients.add(recipient);
            }
            catch (final AlarmPointNotFoundException e)
            {
                logWarn(LogMessages.RECIPIENT_NOT_FOUND, targetName);
            }
            if(LogMessages.z)
                break;
        }

        return recipients;
    }
    /**
     * Takes the target name first and the organization second, the reverse of the DAO call, and
     * searches only the given organization.
     */
    public Recipient findRecipient(String targetName,Organization org)
    {

         final Recipient recipient = getRecipientDAO().findRecipientInOrg(org, targetName);
         return recipient;
    }

    /**
     * Uses findRecipient in the organization of the event's company; isValidTargetName counts an
     * AlarmPointNotFoundException from here as an invalid name.
     */
    public Recipient findRecipient(final SourceNotification notification, final String targetName)
    {
        final Organization organization = getOrganizationDAO().getOrganizationById(notification.getEvent().getCompanyId());
        final RecipientDAO dao = getRecipientDAO();
        final Recipient recipient = dao.findRecipient(organization, targetName);
        return recipient;
    }

    /**
     * Throws AlarmPointExecutionException with the NO_RES message when the id does not load,
     * instead of returning a count.
     */
    public int populateSourceRecipients(final long id)
    {
        final SourceNotification sourceNotification = getSourceNotification(id);

        if(sourceNotification == null)
        {
            throw new AlarmPointExecutionException(logString(LogMessages.NO_RES, id));
        }

        return populateSourceRecipients(sourceNotification);
    }

    public List<NotificationEvent> getPendingNotificationEvents(final Node node, final int batchSize)
    {
        // batchSize is passed through to the DAO, which bounds how many pending events one call
        // returns for the node.
        return getNotificationEventDAO().getPendingNotificationEvents(node, batchSize);
    }

    /**
     * Audits against the default organization only when at least one event was deleted; the
     * message is STRINGS[24], then the count, then STRINGS[23], e.g. a count of 3 sits between
     * those two fragments.
     */
    public void deleteExpiredNotificationEvents(final Date cutoff)
    {
        final int quantity = getNotificationEventDAO().deleteExpiredNotificationEvents(cutoff);
        if (quantity > 0)
        {
            final AlarmPointAuditEvent auditEvent = AlarmPointAuditEvent.createEvent(AlarmPointAuditEventType.DELETE_EXPIRED_NOTIFICATION_EVENTS, STRINGS[24] + quantity + STRINGS[23], Organization.DEFAULT_ORG_ID);
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }
    }

    public Set<String> getAssociatedScriptObjectKeys(final long eventId)
    {
        // Always returns a fresh, modifiable set, empty when the event has no current main
        // process.
        final Set<String> scriptObjectKeys = new HashSet<String>();

        final AlarmPointProcess process = getProcessDAO().getCurrentMainProcessForEvent(eventId);

        // If there is no process, short circuit the processing.
        if (process == null)
        {
            return scriptObjectKeys;
        }

        // Only the script object keys shared by the event's main process are made available.
        scriptObjectKeys.addAll(process.getSharedScriptObjectKeys());
        return scriptObjectKeys;
    }

    /**
     * Maps the person notification to its event id through EventService, then searches that
     * event's script objects.
     */
    public EventScriptObject getEventScriptObjectByPersonNotificationId(final ScriptInterpreterFactory sif,final long notificationId)
    {
        long eventId = eventService.getEventIdByPersonNotificationId(notificationId);
    	return getEventScriptObject(sif,eventId);
    }
    /**
     * This method retrieves the EventScriptObject associated with a specific eventId.
     *
     * @param sif       - script interpreter factory
     * @param eventId   - event id
     * @return EventScriptObject for event indicated by eventId (if exists)
     */
    public EventScriptObject getEventScriptObject(final ScriptInterpreterFactory sif,final long eventId)
    {
        // Stays null when there is no main process or when no shared key maps to an
        // EventScriptObject.
        EventScriptObject eso = null;
        final Set<String> scriptObjectKeys = new HashSet<String>();

        final AlarmPointProcess process = getProcessDAO().getCurrentMainProcessForEvent(eventId);

        // If there is no process, short circuit the processing.
        if (process == null)
        {
            return eso;
        }

        // Only the script object keys shared by the event's main process are searched.
        scriptObjectKeys.addAll(process.getSharedScriptObjectKeys());
        // Later matches overwrite earlier ones and HashSet iteration order is unspecified, so with
        // several EventScriptObjects the one returned does not follow key order.
        for(final String key : scriptObjectKeys)
        {
            // Looked up through the interpreter factory's object manual service; a null or
            // non-event object leaves the result unchanged.
            final ScriptObject scriptObject = sif.getObjectManualService().getScriptObject(key);
            if(scriptObject!=null)
            {
                if(scriptObject instanceof EventScriptObject)
                    eso = (EventScriptObject)scriptObject;
            }
            if(LogMessages.z)
            break;
        }
        return eso;
    }
    /**
     * Unions the owned and shared keys of the main process that owns the given notification; the
     * set drops keys that appear in both.
     */
    public Set<String> getAssociatedScriptObjectKeysByNotification(final long targetNotificationId)
    {
        final AlarmPointProcess process = getProcessDAO().getMainProcessForNotification(targetNotificationId);
        final Set<String> scriptObjectKeys = new HashSet<String>();
        scriptObjectKeys.addAll(process.getOwnedScriptObjectKeys());
        scriptObjectKeys.addAll(process.getSharedScriptObjectKeys());
        return scriptObjectKeys;
    }

    public List<String> getAllRelatedRecipients(final SourceNotification sourceNotification)
    {
        return getRecipientNotificationDAO().getRelatedRecipients(sourceNotification);
    }

    /**
     * Resolves the target name in the source notification's organization, then asks the DAO
     * whether that recipient relates to this source notification, with STRINGS[55] as the DAO's
     * first argument.
     */
    public boolean isRecipientRelated(final long sourceNotificationId, final String targetName)
    {
        final SourceNotification sourceNotification = getSourceNotificationDAO().getNotification(sourceNotificationId);
        final Organization organization = getOrganizationDAO().getOrganizationById(sourceNotification.getEvent().getCompanyId());
        final Recipient recipient = getRecipientDAO().findRecipientInOrg(organization, targetName);

        return getRecipientNotificationDAO().isRecipientRelated(STRINGS[55], sourceNotification.getId(), recipient);
    }

    public List<String> getAllLinkedRecipients(final SourceNotification sourceNotification)
    {
        return getRecipientNotificationDAO().getLinkedRecipients(sourceNotification);
    }

    public List<String> getAllDeliveredRecipients(final SourceNotification sourceNotification)
    {
        return getRecipientNotificationDAO().getDeliveredRecipients(sourceNotification);
    }

    public List<String> getAllDelinkedRecipients(final SourceNotification sourceNotification)
    {
        return getRecipientNotificationDAO().getDelinkedRecipients(sourceNotification);
    }

    /**
     * Callers pass either a source notification id or a target notification id in the first
     * argument.
     */
    public List<Long> getRelatedRecipientNotificationIds(final long sourceNotificationid, final List<String> recipients)
    {
        return getSourceNotificationDAO().getRelatedRecipientNotificationIds(sourceNotificationid, recipients);
    }
    
    /**
     * Returns the content as the person notification gives it, without the clone that
     * getNotificationContentWithNoResponse makes.
     */
    public NotificationCommodity getNotificationContent(final long notificationId, final DeviceType type)
    {
        final PersonNotification personNotification = getPersonNotificationDAO().getNotification(notificationId);
        return personNotification.getContent(type);
    }

    public NotificationCommodity getNotificationContentWithNoResponse(final long notificationId, final DeviceType type)
    {
        final PersonNotification personNotification = getPersonNotificationDAO().getNotification(notificationId);
        // The menu removal and the replaced value below are applied to this clone, which is what
        // the method returns.
        final NotificationCommodity commodity = personNotification.getContent(type).clone();

        // The list stored under STRINGS[51] is joined in order with no separator into one string,
        // which is then parsed as VoiceXML.
        final List<String> values = commodity.getStringListValue(STRINGS[51]);
        
        final StringBuilder builder = new StringBuilder();
        for(final String value : values)
        {
        	builder.append(value);
        	if(LogMessages.z)
        	break;
        }
        
        try
		{
			final VoiceXML xml = VoiceXMLUtil.convertToVoiceXMLObject(builder.toString());
			//remove the menus;
			xml.getMenus().clear();
			commodity.addData(STRINGS[51], VoiceXMLUtil.convertToVoiceXMLString(xml));			
		} catch (BaseException e){
			getLogger().info(STRINGS[59], e);
		}

        return commodity;
    }
    
    /**
     * Climbs from a live notification two parents, or from a device notification one, to reach the
     * person notification; e.g. live 900 under device 500 under person 300 yields 300. A missing
     * notification or another category returns 0, which isValidNotificationId rejects.
     */
    public long getPersonNotificationId(final long notificationId)
    {
    	final Notification notification = getNotification(notificationId);
		if (notification == null){
			return 0;
		}
		if (notification.getCategory() == NotificationCategory.LIVE){
			return notification.getParent().getParent().getId();
		} else if (notification.getCategory() == NotificationCategory.DEVICE){
			return notification.getParent().getId();
		} else if (notification.getCategory() == NotificationCategory.PERSON){
			return notificationId;
		}
		return 0;
    }

    public NotificationCommodity getNotificationVoiceContent(final long notificationId)
    {
        final PersonNotification personNotification = getPersonNotificationDAO().getNotification(notificationId);
        return personNotification.getContent(DeviceType.VOICE);
    }

    /**
     * Converts the free-text classification through getDeviceType, so an unknown value becomes
     * BROWSER instead of failing.
     */
    public void injectResponseMessage(final long targetNotificationId, final NotificationEventStatus status, final String response, final String details, final Person responder, final String deviceClassification)
    {
        injectResponseMessage(targetNotificationId, status, response, details, responder, getDeviceType(deviceClassification));
    }
    
    /**
     * Tries the enum constant name first, upper-cased, so 'voice' matches VOICE. If that throws,
     * the exception is logged as an error and the descriptions are compared ignoring case. A null
     * argument fails the same way and ends as BROWSER, since no description equals null.
     */
    private DeviceType getDeviceType(final String deviceType)
    {
    	DeviceType type = null;
    	try
    	{
    		type = DeviceType.valueOf(deviceType.toUpperCase());
    	}
    	catch(final Exception e)
    	{
    		getLogger().error(e.toString(), e);
    	}
    	
    	if(type==null)
    	{
    		// The first description that matches ignoring case is returned; anything matching none
    		// becomes BROWSER.
    		if(DeviceType.BES.getDescription().equalsIgnoreCase(deviceType))
    			return DeviceType.BES;
    		else if(DeviceType.EMAIL.getDescription().equalsIgnoreCase(deviceType))
    			return DeviceType.EMAIL;
    		else if(DeviceType.GENERIC.getDescription().equalsIgnoreCase(deviceType))
    			return DeviceType.GENERIC;
    		else if(DeviceType.IM.getDescription().equalsIgnoreCase(deviceType))
    			return DeviceType.IM;
    		else if(DeviceType.NUMERIC_PAGER.getDescription().equalsIgnoreCase(deviceType))
    			return DeviceType.NUMERIC_PAGER;
    		else if(DeviceType.TEXT_PAGER.getDescription().equalsIgnoreCase(deviceType))
    			return DeviceType.TEXT_PAGER;
    		else if(DeviceType.TEXT_PHONE.getDescription().equalsIgnoreCase(deviceType))
    			return DeviceType.TEXT_PHONE;
    		else if(DeviceType.VIRTUAL.getDescription().equalsIgnoreCase(deviceType))
    			return DeviceType.VIRTUAL;
    		else if(DeviceType.VOICE.getDescription().equalsIgnoreCase(deviceType))
    			return DeviceType.VOICE;
    		else
    			return DeviceType.BROWSER;
    	}
    	else
    	{
    		return type;
    	}
    }

    /**
     * Passes a null responder id and name, so the audit takes the notification's own recipient id
     * and the response suffix uses the STRINGS[35] format.
     */
    public void injectResponseMessage(final long targetNotificationId, final NotificationEventStatus status, final String response, final String details, final Person responder, final DeviceType deviceClassification)
    {
    	injectResponseMessage(targetNotificationId, status, response, details, responder, deviceClassification, null, null);
    }

    public void injectResponseMessage(final long targetNotificationId, final NotificationEventStatus status, final String response, final String details, final Person responder, final DeviceType deviceClassification,final Long responderId, final String responderName)
    {
        // A null notification skips both audits and the company name, but the message is still
        // built and injected with the target id.
        final Notification notification = getNotification(targetNotificationId);
        final ProcessNotificationResponseMessage message = new ProcessNotificationResponseMessage();

        // The audit events and the company name are written only when the notification exists and
        // a responder is given.
        if(notification != null && responder != null)
        {
            // The response as the presentation service renders it for audit; it goes into the
            // injected-response audit and token, while the plain response suffix keeps the raw
            // text.
            String maskedResponse = presentationService.getTextResponseForAuditByNotificationId(notification,response);
            String responseSuffix;
            // Without a responder name the suffix uses STRINGS[35] with response, responder full
            // name and device description; with one, STRINGS[37] joins the full name and responder
            // name around STRINGS[36].
            if (StringUtility.isEmptyString(responderName)){
                 responseSuffix  =String.format(
                     STRINGS[35], response, responder.getFullName(), deviceClassification.getDescription());
                 if(LogMessages.z)
                     responseSuffix  =String.format(
                         STRINGS[37], response, responder.getFullName() + STRINGS[36] + responderName);
            } else{
                 responseSuffix  =String.format(
                     STRINGS[37], response, responder.getFullName() + STRINGS[36] + responderName);
            }

            // Whether this is an initiation or conclusion notification is passed to both audit
            // events.
            final boolean isInitOrConc = notification.isInitiationOrConclusion();
            final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.RESPONSE, isInitOrConc);

            auditEvent.setAuditMessage(responseSuffix);
            auditService.saveOrUpdateAuditEvent(auditEvent);

            if(notification instanceof RecipientNotification)
            {
                final RecipientNotification rn = ((RecipientNotification)notification).getAncestorRecipientNotification();
                // Ids of zero or less become null, e.g. a responder with id 0 is recorded with no
                // contact id.
                final Long cId = (responder.getId() > 0)? responder.getId() : null;
                // An explicit responderId wins; otherwise the notification's own recipient id is
                // used when it is positive.
                Long pId = responderId;
	        	if(pId==null){
	        		pId = (((RecipientNotification)notification).getRecipientId() > 0)? ((RecipientNotification)notification).getRecipientId() : null;
	        	}	            
                final NotificationAuditEvent event = NotificationAuditEvent.createEvent(notification, cId, pId, maskedResponse, AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED, isInitOrConc);
                // The token records both responder ids, the masked response, and the id and
                // recipient id of the ancestor recipient notification.
                event.setTokenMessage(new ResponseMessage(cId, pId, maskedResponse, rn.getId(), rn.getRecipientId()).getTokenMessage());
                auditService.saveOrUpdateAuditEvent(event);
            }
    
            message.setCompanyName(notification.getEvent().getDomain().getOrganization().getName());
        }

        // These values are set whether or not auditing happened; the response time is the current
        // wall clock in milliseconds.
        message.setTargetNotificationId(targetNotificationId);
    	message.setStatus(status);
    	message.setStringValue(NotificationVariable.REPLY.toString(), response);
    	if (details != null)
    	    message.setStringValue(NotificationVariable.MESSAGE.toString(), details);
    	message.setStringValue(NotificationVariable.RESPONDER_TARGET.toString(), responder.getTargetName());
    	// The full-name value is the last name, STRINGS[26], then the first name.
    	message.setStringValue(NotificationVariable.RESPONDER_TARGET_FULLNAME.toString(), responder.getLastName() + STRINGS[26] + responder.getFirstName());
    	message.setStringValue(NotificationVariable.DEVICECLASSIFICATION.toString(), deviceClassification.toString());
    	message.setResponseTime(new Date().getTime());
        // Queued through MessageDAO rather than posted on a node context.
        getMessageDAO().injectMessage(message);
    }

    public void injectResponseMessage(final ProcessNotificationResponseMessage message)
    {
        getMessageDAO().injectMessage(message);
    }

    public String getNewIncidentId()
    {
        // Each incident-id generator joins its own STRINGS prefix to a fresh key from the JDBC
        // DAO, e.g. key 1234 gives the prefix followed by 1234, so ids of different kinds differ
        // by prefix.
        return STRINGS[21] + getJDBCDAO().newPrimaryKey();
    }

    public String getNewScheduledMessageIncidentId()
    {
        return STRINGS[56] + getJDBCDAO().newPrimaryKey();
    }

    public String getNewPhoneCallOutIncidentId()
    {
        return STRINGS[19] + getJDBCDAO().newPrimaryKey();
    }

    public String getNewValidationIncidentId()
    {
        return STRINGS[20] + getJDBCDAO().newPrimaryKey();
    }
    
    public String getNewTemporaryReplacementIncidentId()
    {
    	return STRINGS[28] + getJDBCDAO().newPrimaryKey();
    }
    
    public String getNewErrorResponseIncidentId()
    {
    	return STRINGS[54] + getJDBCDAO().newPrimaryKey();
    }

    public String getGenericDeviceResponsesIncidentId()
    {
    	return STRINGS[25] + getJDBCDAO().newPrimaryKey();
    }

    @Override
    public Event injectNewMessage(final Person sender, final Collection<String> recipients, final String summary, final String details)
    {
        // Delegates with no secondary recipients.
        return injectNewMessage(sender, recipients, summary, details, null);
    }

    @Override
    public Event injectNewMessage(final Person sender,
									final Collection<String> recipients, final String summary, final String details,
									final Collection<String> secondaryRecipients,
									final String incidentId, final String group,
                                      final Map<String,String> properties, final String domainName)
    {
        // Calls the ten-argument overload with null escalations, so secondaryRecipients lands in
        // its additionalTargetIds slot and is stored under STRINGS[7], not STRINGS[13].
        return injectNewMessage(sender, recipients, summary, details, null, secondaryRecipients, incidentId, group, properties,domainName);
	}

	@Override
	public Event injectNewMessage(final Person sender, final Collection<String> recipients, final String summary, final String details, final Collection<String> secondaryRecipients)
	{
       // Uses the STRINGS[9] domain and a null incident id, and passes secondaryRecipients as
       // additional recipients.
       return injectNewMessage(sender, recipients, summary, details, null, secondaryRecipients, null, null, null, STRINGS[9]);
	}

	@Override
	public Event injectNewMessage(final Person sender, final Collection<String> targetIds, final String summary, final String details, final Collection<String> escalations, final Collection<String> additionalTargetIds, final String incidentId, final String group, final Map<String, String> properties, final String domainName)
	{
        // Adds a null reference; escalations become the builder's secondary recipients, stored
        // under STRINGS[13], and additionalTargetIds are stored under STRINGS[7].
        return injectNewMessage(sender, targetIds, summary, details, null, escalations, additionalTargetIds, incidentId, group, properties,domainName);
	}
	public Event injectTemporaryReplacementMessage(final Person sender, final Collection<String> recipients, final String summary, final String details, final String reference)
	{
		// The only path that supplies a reference. Its empty sets write neither recipient key, and
		// it uses a temporary-replacement incident id and the STRINGS[9] domain.
		return injectNewMessage(sender, recipients, summary, details, reference, new HashSet<String>(), new HashSet<String>(), getNewTemporaryReplacementIncidentId(), null, null, STRINGS[9]);
	}

	@Override
	public void injectValidationMessage(final Person sender, final Device device, final String summary, final String details, final String status, final int sequence)
	{
		final Event event = new EventImpl();
		event.setIncidentId(getNewValidationIncidentId());
		event.setDomain(getSubscriptionService().getEventDomainByName(STRINGS[29], sender));
		event.setDomainName(STRINGS[29]);

		event.getEventCommodity().addData(STRINGS[32], device.getNotificationTargetName());
		event.getEventCommodity().addData(STRINGS[33], device.getDeviceName().getName());

        if (!StringUtility.isEmptyString(summary))
        {
            event.getEventCommodity().addData(STRINGS[1], summary);
        }

        if (!StringUtility.isEmptyString(details))
        {
            event.getEventCommodity().addData(STRINGS[4], details);
        }

        event.getEventCommodity().addData(STRINGS[30], status);
        event.getEventCommodity().addData(STRINGS[31], Long.toString(sequence));

        // Company, sender and the STRINGS[8] value come from the sender only when one is given.
        if(sender != null)
        {
            event.setCompanyId(sender.getOrganization().getId());
            event.setCompanyName(sender.getOrganization().getName());
	        event.setSender(sender.getTargetName());
            event.getEventCommodity().addData(STRINGS[8], sender.getTargetName());
        }

        // Owner values are added only for a device with an owner; the sender's first and last
        // names sit inside this block, so an ownerless device drops them.
        final Person owner = device.getOwner();
        if (owner != null)
        {
            event.getEventCommodity().addData(STRINGS[34], owner.getTargetName());
            
            if(owner.getOrganization()!=null)
                event.getEventCommodity().addData(STRINGS[0], owner.getOrganization().getName());
            
            if(sender!=null && sender.getFirstName()!=null)
                event.getEventCommodity().addData(STRINGS[12], sender.getFirstName());
            if(sender!=null && sender.getLastName()!=null)
                event.getEventCommodity().addData(STRINGS[11], sender.getLastName());
		}

		injectEventMessage(event);
	}

	@Override
	public Event insertGenericDeviceResponseEvent(Device genericDevice, final String message)
	{
        final Event event = new EventImpl();
        event.setIncidentId(getGenericDeviceResponsesIncidentId());
        final EventDomain domain = getSubscriptionService().getEventDomainByName(STRINGS[58], genericDevice.getOrganization().getId());

        if (domain == null)
        {
            logWarn(LogMessages.GENERIC_RESPONSES_DOMAIN_MISSING_FOR_ORG, genericDevice.getOrganization().getName());
        	return null;
        }

        event.setDomain(domain);
        event.getEventCommodity().addData(STRINGS[32], genericDevice.getNotificationTargetName());
        event.getEventCommodity().addData(STRINGS[33], genericDevice.getDeviceName().getName());
        event.getEventCommodity().addData(STRINGS[57], message);

        event.setCompanyId(genericDevice.getOrganization().getId());
        event.setCompanyName(genericDevice.getOrganization().getName());
        event.setSender(genericDevice.getTargetName());

        eventService.saveOrUpdateEvent(event);

		return event;
	}

    @Override
    public Event insertSMSDeactivationResponseEvent(long originalEventId, Device sourceDevice, final Set<Person> targetPeople, final String incidentPrefix, String eventDomain)
    {
    	final Event event = new EventImpl();
        final Event parentEvent = eventService.getEvent(originalEventId);
    	event.setIncidentId(STRINGS[17] + getJDBCDAO().newPrimaryKey());
    	event.setDomain(getSubscriptionService().getEventDomainByName(eventDomain, parentEvent.getCompanyName()));
    	event.setDomainName(eventDomain);
        final List<String> targetIds = new ArrayList<String>();
    	for (Person person : targetPeople)
        {
            targetIds.add(person.getTargetName());
            if(LogMessages.z)
                break;
        }
    	event.getEventCommodity().addData(STRINGS[6], targetIds);
    	event.getEventCommodity().addData(STRINGS[16], sourceDevice.getName());
    	event.getEventCommodity().addData(STRINGS[18], incidentPrefix);
    	event.setCompanyId(parentEvent.getCompanyId());
    	event.setCompanyName(parentEvent.getCompanyName());
        event.getEventCommodity().addData(STRINGS[8], parentEvent.getSender());
        event.setSender(parentEvent.getSender());
    	injectEventMessage(event);
    	return event;
    }

    @Override
    public void initiatePhoneRecordingCallOut(Person targetPerson, final Long calloutDeviceId, final long recordingExpirationInDays, final String recordingDescription)
    {
        // Defaults: no domain, no recording type, intelligent calling off, not out of coverage,
        // and no bypass.
        initiatePhoneRecordingCallOut(targetPerson, calloutDeviceId, null, null, false, recordingExpirationInDays, recordingDescription, false);
    }

    @Override
    public void initiatePhoneRecordingCallOut(Person targetPerson, final Long calloutDeviceId, final long recordingExpirationInDays, final String recordingDescription, final boolean outOfCoverage)
    {
        initiatePhoneRecordingCallOut(targetPerson, calloutDeviceId, null, null, false, recordingExpirationInDays, recordingDescription, outOfCoverage);
    }

    @Override
    public void initiatePhoneRecordingCallOut(final Person targetPerson, final Long calloutDeviceId, final String eventDomain, final String calloutRecordingType, final boolean intelligentCalling, final long recordingExpirationInDays, final String recordingDescription)
    {
    	initiatePhoneRecordingCallOut(targetPerson, calloutDeviceId, eventDomain, calloutRecordingType, intelligentCalling, recordingExpirationInDays, recordingDescription, false);
    }

    @Override
    public void initiatePhoneRecordingCallOut(final Person targetPerson, final Long calloutDeviceId, final String eventDomain, final String calloutRecordingType, final boolean intelligentCalling,final long recordingExpirationInDays, final String recordingDescription, final boolean outOfCoverage)
    {
        // Passes bypassPerson false and an empty gateway name, so neither bypass value is written.
        initiatePhoneRecordingCallOut(targetPerson, calloutDeviceId, eventDomain, calloutRecordingType, intelligentCalling, recordingExpirationInDays, recordingDescription, outOfCoverage, false, "");
    }

    /**
     * Calls out to one device: the recipient list holds only the call-out device's target name,
     * and the sender and company are the target person's. Optional values are written only when
     * non-empty or true. Returns the id the event has after injectEventMessage persisted it.
     */
    @Override
    public long initiatePhoneRecordingCallOut(final Person targetPerson, final Long calloutDeviceId, final String eventDomain, final String calloutRecordingType, final boolean intelligentCalling,final long recordingExpirationInDays, final String recordingDescription, final boolean outOfCoverage, final boolean bypassPerson, final String gatewayName  )
    {
        Device callOutDevice = getDeviceDAO().getDevice(calloutDeviceId);
        final Event event = new EventImpl();
        event.setIncidentId(getNewPhoneCallOutIncidentId());
        event.setDomain(getSubscriptionService().getEventDomainByName(STRINGS[42], targetPerson));
        event.setSender(targetPerson.getTargetName());
        event.setCompanyId(targetPerson.getOrganization().getId());
        event.setCompanyName(targetPerson.getOrganization().getName());

        final List<String> recipients = new ArrayList<String>();
        recipients.add(callOutDevice.getNotificationTargetName());
        event.getEventCommodity().addData(STRINGS[6], recipients);
        if(StringUtility.isEmptyString(eventDomain)==false)
            event.getEventCommodity().addData(STRINGS[44], eventDomain);
        if(StringUtility.isEmptyString(calloutRecordingType)==false)
            event.getEventCommodity().addData(STRINGS[38], calloutRecordingType);
        if(intelligentCalling)
            event.getEventCommodity().addData(STRINGS[43], intelligentCalling);
        // The gateway name is stored only together with the bypass flag.
        if(bypassPerson)
        {
        	event.getEventCommodity().addData(STRINGS[40], bypassPerson);
        	event.getEventCommodity().addData(STRINGS[47], gatewayName);
        }
        // Expiration days, the out-of-coverage flag and a false STRINGS[41] value are written on
        // every call.
        event.getEventCommodity().addData(STRINGS[45], recordingExpirationInDays);
        if(StringUtility.isEmptyString(recordingDescription)==false)
            event.getEventCommodity().addData(STRINGS[46], recordingDescription);
		
        event.getEventCommodity().addData(STRINGS[39], outOfCoverage);

        event.getEventCommodity().addData(STRINGS[41], false);

        injectEventMessage(event);
        return event.getId();
    }

    @Override
    public void injectEventMessage(Event event)
    {
        eventService.persistNow(event);

        final InboundEventMessage eventMessage = new InboundEventMessageImpl();
        // The message's company name comes from the organization loaded by the event's company id,
        // not from the event's own company name.
        final Organization organization = getOrganizationDAO().getOrganizationById(event.getCompanyId());
        eventMessage.setCompanyName(organization.getName());
        
        eventMessage.addEventId(Long.toString(event.getId()));
        eventMessage.setIncidentId(event.getIncidentId());
        eventMessage.setPriority(event.getPriority());

        getMessageDAO().injectMessage(eventMessage);
        timingLogService.inject(TimingLog.newEventInjected(event));
    }

    @Override
    public void injectErrorResponse(final String incidentPrefix, final String deviceType, final long parentNotificationEventId, final Device device, final String deviceName, final long companyId)
    {
        final Event parentEvent = eventService.getEvent(parentNotificationEventId);
        final Event event = new EventImpl();
        event.setDomainName(STRINGS[48]);
        event.setCompanyId(parentEvent.getCompanyId());
        event.setCompanyName(parentEvent.getCompanyName());
        event.setIncidentId(getNewErrorResponseIncidentId());
        event.getEventCommodity().addData(STRINGS[1], incidentPrefix);
        event.getEventCommodity().addData(STRINGS[51], deviceType);
        event.getEventCommodity().addData(STRINGS[49], parentNotificationEventId);
        event.getEventCommodity().addData(STRINGS[52], device.getNotificationTargetName());
        event.getEventCommodity().addData(STRINGS[50], deviceName);
        event.getEventCommodity().addData(STRINGS[8], STRINGS[53]);
        event.setSender(STRINGS[53]);
        injectEventMessage(event);

    }

    /**
     * Same shape as the six-argument variant, but the company comes from the given organization;
     * incidentPrefix goes under STRINGS[51], where the other variant puts it under STRINGS[1], and
     * eventDomain goes under STRINGS[50].
     */
    public void injectErrorResponse(String incidentPrefix, Device device, String eventDomain, Organization organization)
    {
        final Event event = new EventImpl();
        event.setDomainName(STRINGS[48]);
        event.setCompanyId(organization.getId());
        event.setCompanyName(organization.getName());
        event.setIncidentId(getNewErrorResponseIncidentId());
        event.getEventCommodity().addData(STRINGS[51], incidentPrefix);
        event.getEventCommodity().addData(STRINGS[52], device.getNotificationTargetName());
        event.getEventCommodity().addData(STRINGS[50], eventDomain);
        event.getEventCommodity().addData(STRINGS[8], STRINGS[53]);
        event.setSender(STRINGS[53]);
        injectEventMessage(event);

    }

    public List<LiveNotification> getAllLiveNotifications(final List<Long> list)
    {
        return getLiveNotificationDAO().getAllLiveNotifications(list);
    }

    public List<LiveNotification> getAllLiveNotificationsForReadOnly(final List<Long> list)
    {
        return getLiveNotificationDAO().getAllLiveNotificationsForReadOnly(list);
    }

    public boolean setPresentationScriptForNotification(final SourceNotification sourceNotification, final String presentationScriptKey)
    {
        // A null classification sets the notification's general presentation script.
        return setPresentationScriptForNotification(sourceNotification, presentationScriptKey, null);
    }

    /**
     * Saves first, then throws AlarmPointInvalidStateException once the notification is active, so
     * scripts can be changed only before performNotification activates it. Returns false when the
     * event's script package has no PRESENTATION script under the key.
     */
    public boolean setPresentationScriptForNotification(final SourceNotification sourceNotification, final String presentationScriptKey, final DeviceType classification)
    {
        boolean result = false;

        saveOrUpdateSourceNotification(sourceNotification);
        if (sourceNotification.isActive())
        {
            throw new AlarmPointInvalidStateException(logString(LogMessages.INVALID_SCRIPT_SET));
        }

        final Script script = sourceNotification.getEvent().getScriptPackageVersion().getScript(presentationScriptKey, ScriptType.PRESENTATION);
        if (script != null)
        {
            if (classification == null)
            {
                sourceNotification.setPresentationScript(script);
                if(LogMessages.z)
                sourceNotification.setDeviceTypePresentationScript(classification, script);
            }
            else
            {
                sourceNotification.setDeviceTypePresentationScript(classification, script);
            }

            result = true;
        }

        return result;
    }

    /**
     * Same guard as the presentation setter, but looks up a HANDLER script and sets it as the
     * response script; false means no such script exists.
     */
    public boolean setResponseScriptForNotification(final SourceNotification sourceNotification, final String responseScriptKey)
    {
        boolean result = false;

        saveOrUpdateSourceNotification(sourceNotification);
        if (sourceNotification.isActive())
        {
            throw new AlarmPointInvalidStateException(logString(LogMessages.INVALID_SCRIPT_SET_1));
        }

        final Script script = sourceNotification.getEvent().getScriptPackageVersion().getScript(responseScriptKey, ScriptType.HANDLER);
        if (script != null)
        {
            sourceNotification.setResponseScript(script);
            result = true;
        }

        return result;
    }

    /**
     * With filter true, the organization's device names of the type are added to the filter list.
     * With filter false, an empty list is first filled with the names of every device type, then
     * that type's names are removed. The list is saved before it is changed.
     */
    public void setDeviceFilterForNotification(final SourceNotification notification, final DeviceType deviceType, final boolean filter)
    {
        final Organization org = notification.getEvent().getDomain().getOrganization();
        final List<String> filteredDevices = getOrgDeviceNamesByType(org, deviceType);

        saveOrUpdateSourceNotification(notification);

        if (filter)
        {
            // add to DeviceFilters, only the devices for the given type, to
            // be considered during device notification.
            notification.getDeviceFilters().addAll(filteredDevices);
        }
        // Worked case: an organization with email devices A and B and voice device C, filter false
        // on VOICE and an empty list, ends with filters A and B.
        if (!filter || LogMessages.z)
        {
            if (notification.getDeviceFilters().isEmpty())
            {
                // If the filter is empty, we want to join all device filters for exclusion.
                for (final DeviceType type : DeviceType.values())
                {
                    notification.getDeviceFilters().addAll(getOrgDeviceNamesByType(org, type));

                    if(LogMessages.z)
                    break;
                }
            }

            // If the device filters contains devices, remove all devices from the filter list.
            // What this means is it will attempt to deliver to all devices other than those configured, in order
            // to exclude the given deviceType.
            notification.getDeviceFilters().removeAll(filteredDevices);
        }
    }

    /**
     * Adds the organization's names of that device type to the validated device names; it neither
     * saves nor removes anything.
     */
    public void setValidatedDeviceFilterForNotification(final SourceNotification notification, final DeviceType deviceType)
    {
        final List<String> filteredDevices = getOrgDeviceNamesByType(notification.getEvent().getDomain().getOrganization(), deviceType);
        notification.getValidatedDeviceNames().addAll(filteredDevices);
    }

    private List<String> getOrgDeviceNamesByType(final Organization org, final DeviceType deviceType)
    {
        // Returns an empty list for a null organization.
        final List<String> devices = new ArrayList<String>();
        if(org != null)
        {
            // if a device type is passed in, list devices associated to that type
            if(deviceType != null)
            {
                final Collection<OrgDeviceName> orgDevices = organizationDAO.getOrgDeviceNamesForDeviceType(org, deviceType);
                for (final OrgDeviceName name : orgDevices)
                {
                    // The equals check drops any name the DAO returns whose own type differs from
                    // the requested one.
                    if (deviceType.equals(name.getType()))
                    {
                        devices.add(name.getName());
                    }

                    if(LogMessages.z)
                    break;
                }

                if(!LogMessages.z)
                {
                    return devices;
                }
            }

            // if a deviceType is not passed, find the devices of all viewable device types for the organization
            final List<DeviceType> deviceTypes = DeviceType.VIEWABLE_DEVICE_TYPES;
            for(final DeviceType type : deviceTypes)
            {
                devices.addAll(getOrgDeviceNamesByType(org, type));
                if(LogMessages.z)
                break;
            }
        }
        return devices;
    }

    public void setGenericContentForNotification(final SourceNotification sourceNotification, final NotificationCommodity defaultContent)
    {
        // Sets the content before saving, the reverse of setDeviceContentForNotification, which
        // saves first.
        sourceNotification.setGenericContent(defaultContent);
        saveOrUpdateSourceNotification(sourceNotification);
    }

    /**
     * Generic content must already be set; device content lives in a map keyed by device type, so
     * a second call for the same type replaces the first.
     */
    public void setDeviceContentForNotification(final SourceNotification sourceNotification, final NotificationCommodity defaultContent, final DeviceType deviceType)
    {
        saveOrUpdateSourceNotification(sourceNotification);
        if (sourceNotification.getGenericContent() == null)
        {
            throw new AlarmPointInvalidStateException(logString(LogMessages.INVALID_CONT_SET));
        }

        sourceNotification.getDeviceContent().put(deviceType, defaultContent);
    }

    /**
     * Throws if the notification is already active. With no targeted recipients it writes a
     * SOURCE_NOTIFICATION_NO_RECIPIENTS audit and returns null. Otherwise it marks the
     * notification active, saves it and returns a GenerateNotificationsMessage that the caller
     * must send, since nothing is posted here.
     */
    public GenerateNotificationsMessage performNotification(final long notIdLng, final Date time, final boolean respectCoverage)
    {
        GenerateNotificationsMessage message = null;
        final SourceNotification sourceNotification = getSourceNotification(notIdLng);

        if (sourceNotification.isActive())
        {
            throw new AlarmPointInvalidStateException(logString(LogMessages.INVALID_PERF_NOTF));
        }

        if (sourceNotification.getTargetedRecipients().isEmpty())
        {
            final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(sourceNotification, AlarmPointAuditEventType.SOURCE_NOTIFICATION_NO_RECIPIENTS);
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }
        else
        {
            sourceNotification.setActive(true);
            // respectCoverage is stored as given in the allow-out-of-coverage flag.
            sourceNotification.setAllowOutOfCoverageNotifications(respectCoverage);

            message = new GenerateNotificationsMessage(sourceNotification.getEventId(), sourceNotification.getId(), time);
            message.setCompanyName(sourceNotification.getEvent().getDomain().getOrganization().getName());
            // The message priority is derived from the source notification's own priority.
            message.setPriority(sourceNotification.getPriority().toPriority());

            saveOrUpdateSourceNotification(sourceNotification);
        }

        return message;
    }

    @Override
    public List<String> getStakeHoldersForNotification(final SourceNotification sourceNotification)
    {
    	// Each of these recipient queries runs ensureValid and saves the source notification
    	// before the DAO query runs.
    	ensureValid();
    	saveOrUpdateSourceNotification(sourceNotification);
        return getAllRelatedRecipients(sourceNotification);
    }

    @Override
    public List<String> getLinkedRecipientsForNotification(final SourceNotification sourceNotification)
    {
    	ensureValid();
    	saveOrUpdateSourceNotification(sourceNotification);
        return getAllLinkedRecipients(sourceNotification);
    }

    @Override
    public List<String> getDelinkedRecipientsForNotification(final SourceNotification sourceNotification)
    {
    	ensureValid();
    	saveOrUpdateSourceNotification(sourceNotification);
        return getAllDelinkedRecipients(sourceNotification);
    }

    @Override
    public List<String> getDeliveredRecipientsForNotification(final SourceNotification sourceNotification)
    {
    	ensureValid();
    	saveOrUpdateSourceNotification(sourceNotification);
        return getAllDeliveredRecipients(sourceNotification);
    }

    /**
     * Links the names after saving; they are not resolved or checked here.
     */
    @Override
    public void linkRecipientsForNotification(final SourceNotification sourceNotification, final List<String> recipients)
    {
    	ensureValid();
    	saveOrUpdateSourceNotification(sourceNotification);
        sourceNotification.link(recipients);
    }

    public DeviceService getDeviceService()
    {
        return deviceService;
    }

    public void setDeviceService(final DeviceService deviceService)
    {
        this.deviceService = deviceService;
    }

    /**
     * Delinks the parent only when it is a team or group notification and the DAO counts no active
     * children for it. Returns true when a delink message was posted.
     */
    public boolean processParentForDelink(final long notificationId, final NodeComponentContext context)
    {
        boolean result = false;

        final Notification notification = getNotification(notificationId);
        final Notification parent = notification.getParent();
        if ((parent.getCategory() == NotificationCategory.TEAM || parent.getCategory() == NotificationCategory.GROUP) && 
        		getRecipientNotificationDAO().countActiveChildrenNotifications(notification, parent) == 0)
        {
            final DelinkNotificationsMessage delinkMessage = new DelinkNotificationsMessage();
            final List<Long> notifications = new ArrayList<Long>();
            notifications.add(parent.getId());
            delinkMessage.setNotificationIds(notifications);
            delinkMessage.setCompanyName(parent.getEvent().getDomain().getOrganization().getName());
            // The message class is published on the context before the message is posted, the
            // order every context-based delink or deliver method in this class uses.
            context.publish(DelinkNotificationsMessage.class);
            context.post(delinkMessage);
            result = true;
        }

        return result;
    }

    public void refreshNotification(final Notification notification)
    {
        getNotificationDAO().refresh(notification);
    }

    /**
     * ignoreInvalid only decides whether a DELINK_NOTIFICATION audit with the exclusions is
     * written; the delink itself always follows.
     */
    public void delink(final long sourceNotificationId, final long targetNotificationId, final List<String> exclusions, final NodeComponentContext context,final boolean ignoreInvalid)
    {
    	//Audit the request for delink
    	if(ignoreInvalid)
    	{
    		final NotificationAuditEvent notificationAuditEvent = NotificationAuditEvent.createEvent(getNotification(targetNotificationId), AlarmPointAuditEventType.DELINK_NOTIFICATION,exclusions);
    		getAuditService().saveOrUpdateAuditEvent(notificationAuditEvent);
    	}
    	delinkNotifications(sourceNotificationId, targetNotificationId, exclusions, context);
    }

    /**
     * Always writes the DELINK_NOTIFICATION audit before delinking.
     */
    public void delink(final long sourceNotificationId, final long targetNotificationId, final List<String> exclusions, final NodeComponentContext context, final long eventId)
    {
    	//Audit the request for delink
		final NotificationAuditEvent notificationAuditEvent = NotificationAuditEvent.createEvent(getNotification(targetNotificationId), AlarmPointAuditEventType.DELINK_NOTIFICATION,exclusions);
		getAuditService().saveOrUpdateAuditEvent(notificationAuditEvent);

		//Start delinking
    	delinkNotifications(sourceNotificationId, targetNotificationId, exclusions, context);
    }

    /**
     * Delinks the recipient notifications related to the target, minus the excluded names as
     * resolved by the source notification DAO. The message is posted on the node context with the
     * company of the target's event domain organization.
     */
    private void delinkNotifications(final long eventId, final long targetNotificationId, final List<String> exclusions, final NodeComponentContext context)
    {
    	ensureValid();
        final DelinkNotificationsMessage message = new DelinkNotificationsMessage();
        final List<Long> ids = getRelatedRecipientNotificationIds(targetNotificationId, exclusions);
        message.setEventId(eventId);
        message.setNotificationIds(ids);
        message.setCompanyName(getNotification(targetNotificationId).getEvent().getDomain().getOrganization().getName());
        context.publish(message.getClass());
        context.post(message);    	
    }

    /**
     * Posts a delink message holding only the target id.
     */
    public void delinkNotification(final long sourceNotificationId, final long targetNotificationId, final NodeComponentContext context)
    {
    	ensureValid();
        final DelinkNotificationsMessage message = new DelinkNotificationsMessage();
        final List<Long> ids = new ArrayList<Long>();
        ids.add(targetNotificationId);
        message.setNotificationIds(ids);
        message.setCompanyName(getNotification(targetNotificationId).getEvent().getDomain().getOrganization().getName());
        context.publish(message.getClass());
        context.post(message);
    }

    /**
     * Mirrors delinkNotifications with a DeliverNotificationsMessage, but reads the company by
     * loading the target id as a source notification.
     */
    public void delivered(final long sourceNotificationId, final long targetNotificationId, final List<String> exclusions, final NodeComponentContext context)
    {
    	ensureValid();
        final DeliverNotificationsMessage message = new DeliverNotificationsMessage();
        final List<Long> ids = getRelatedRecipientNotificationIds(targetNotificationId, exclusions);
        message.setNotificationIds(ids);
        message.setCompanyName(getSourceNotification(targetNotificationId).getEvent().getDomain().getOrganization().getName());
        context.publish(message.getClass());
        context.post(message);
    }

    public void deleteNotification(final Notification notification)
    {
        getNotificationDAO().delete(notification);
    }

    public DynamicTeamDomainService getDynamicTeamService()
    {
        return dynamicTeamService;
    }

    public void setDynamicTeamService(final DynamicTeamDomainService dynamicTeamService)
    {
        this.dynamicTeamService = dynamicTeamService;
    }

    public void deleteAllNotificationEvents(final long notificationId)
    {
        getNotificationEventDAO().deleteAllNotificationEvents(notificationId);
    }

	@Override
	public NotificationEvent getNotificationEvent(long notificationEventId) {
		return getNotificationEventDAO().getNotificationEvent(notificationEventId);
	}

    /**
     * For the related recipient notifications of a deleted recipient, writes one audit whose type
     * follows the recipient category. For person and device recipients it also clears the
     * device-only device on person notifications. The collected ids are then delinked through
     * MessageDAO; both branches return true.
     */
    public boolean orphanNotifications(final Recipient recipient)
    {
        List<Long> recipientNotifications = new ArrayList<Long>();
        List<RecipientNotification> notifications = getRecipientNotificationDAO().retrieveRelatedNotifications(recipient);
        if (notifications.size() > 0)
        {
            for (RecipientNotification notification : notifications)
            {
                recipientNotifications.add(notification.getId());
                if (recipient.getCategory() == RecipientCategory.GROUP)
                {
                    final NotificationAuditEvent notificationAuditEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.GROUP_DELETED);
                    getAuditService().saveOrUpdateAuditEvent(notificationAuditEvent);
                }

                if (recipient.getCategory() == RecipientCategory.TEAM || recipient.getCategory() == RecipientCategory.DYNAMIC_TEAM)
                {
                    final NotificationAuditEvent notificationAuditEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.TEAM_DELETED);
                    getAuditService().saveOrUpdateAuditEvent(notificationAuditEvent);
                }

                if (recipient.getCategory() == RecipientCategory.PERSON)
                {
                    final NotificationAuditEvent notificationAuditEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.PERSON_DELETED);
                    getAuditService().saveOrUpdateAuditEvent(notificationAuditEvent);
                    if (notification.isPersonNotification())
                    {
                        PersonNotification personNotification = castToPersonNotification(notification);
                        personNotification.setDeviceOnlyDevice(null);
                    }
                }

                if (recipient.getCategory() == RecipientCategory.DEVICE)
                {
                    final NotificationAuditEvent notificationAuditEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.DEVICE_DELETED);
                    getAuditService().saveOrUpdateAuditEvent(notificationAuditEvent);
                    if (notification.isPersonNotification())
                    {
                        PersonNotification personNotification = castToPersonNotification(notification);
                        personNotification.setDeviceOnlyDevice(null);
                    }
                }

                if(LogMessages.z)
                break;
            }
            // Runs after the audits, so they are saved even though the delink itself happens later
            // when the message is processed.
            injectDelinkMessage(recipientNotifications);
            return true;
        }
        return true;
    }

    public Long getLiveNotificationId(String key)
    {
    	return getLiveNotificationDAO().getLiveNotificationId(key);
    }

    public void saveTokenizedLiveNotification(List<TokenizedLiveNotification> tokenizedLiveNotifications)
    {
    	getLiveNotificationDAO().saveTokenizedLiveNotification(tokenizedLiveNotifications);
    }

    /**
     * Skips a null or empty list; the message carries no company name, unlike the delink messages
     * posted on a node context.
     */
    public void injectDelinkMessage(List<Long> notificationIds)
    {
        if ((notificationIds != null) && (notificationIds.size() > 0))
        {
            final DelinkNotificationsMessage delinkNotificationsMessage = new DelinkNotificationsMessage();
            delinkNotificationsMessage.setNotificationIds(notificationIds);
            getMessageDAO().injectMessage(delinkNotificationsMessage);
        }
    }

    /**
     * Unlike injectDelinkMessage, it does not skip a null or empty list.
     */
    public void injectDeliverMessage(List<Long> notificationIds)
    {
        final DeliverNotificationsMessage deliverNotificationsMessage = new DeliverNotificationsMessage();
        deliverNotificationsMessage.setNotificationIds(notificationIds);
        getMessageDAO().injectMessage(deliverNotificationsMessage);
    }

	public ContactSessionService getContactSessionService()
	{
		return contactSessionService;
	}

	public void setContactSessionService(final ContactSessionService contactSessionService)
	{
		this.contactSessionService = contactSessionService;
	}

	public GroupService getGroupService()
	{
		return groupService;
	}

    public void setGroupService(final GroupService groupService)
	{
		this.groupService = groupService;
	}

	public PersonService getPersonService()
	{
		return personService;
	}

	public void setPersonService(final PersonService personService)
	{
		this.personService = personService;
	}

	@Override
	public InteractionContext getInteractionContext(final long notificationId)
	{
	    // The fallback below costs an extra notification lookup through isConclusionNotification,
	    // and it runs only when the DAO found no context.
	    InteractionContext interactionContext = getNotificationDAO().getInteractionContext(notificationId);
		// Handle the case of a conclusion notification without an InteractionContext.
	    // Conclusion and device notifications are generated at the same time and the conclusion
		// can be sent ahead of the device notification. When the reply is processed by the
		// notification server, the conclusion notification has not yet been populated with the
		// InteractionContext from its script engine. Furthermore, for replies to conclusion
		// notifications the InteractionContext will not exist because the conclusion script does
		// not have a presentation script.
	    if (interactionContext == null && isConclusionNotification(notificationId))
	    {
			interactionContext = getConclusionInteractionContext(notificationId);
		}
	    return interactionContext;
	}
	
	/**
	 * Team and group counts go to separate DAOs; note the group variant is spelled
	 * unattemptedChildCount.
	 */
	public int unAttemptedChildCount(TeamNotification team, Notification sourceNotification){
		return getTeamNotificationDAO().unAttemptedChildCount(team, sourceNotification);		
	}
	
	public int nonFailedChildCount(TeamNotification team, Notification sourceNotification){
		return getTeamNotificationDAO().nonFailedChildCount(team, sourceNotification);		
	}
	
	public int unattemptedChildCount(GroupNotification group, Notification sourceNotification){
		return getGroupNotificationDAO().unattemptedChildCount(group, sourceNotification);		
	}
	
	public int nonFailedChildCount(GroupNotification group, Notification sourceNotification){
		return getGroupNotificationDAO().nonFailedChildCount(group, sourceNotification);		
	}

    public AuditService getAuditService()
    {
        return auditService;
    }

    public void setAuditService(final AuditService auditService)
    {
        this.auditService = auditService;
    }

    @Override
    public void flush()
    {
    	getNotificationDAO().flush();
    }

	@Override
	public void clear()
	{
    	getNotificationDAO().clear();		
	}

    public LocaleService getLocaleService()
    {
        return localeService;
    }

    public void setLocaleService(LocaleService localeService)
    {
        this.localeService = localeService;
    }

	@Override
	public boolean isPersonDelinked(long notificationId)
	{
		return getPersonNotificationDAO().isDelinked(notificationId);
	}

	@Override
	public void delinkEventNotifications(long eventId)
	{
		deleteAllNotificationEventsForEvent(eventId);
		List<Long> ids = getSourceNotificationDAO().getSourceNotificationIdsByEventId(eventId);		
		DelinkNotificationsMessage message = new DelinkNotificationsMessage();
		message.setEventId(eventId);
		message.setNotificationIds(ids);
		//checking if the Events Domain is null
		Event event = eventService.getEvent(eventId);
		// An event with no domain takes the company name from the event itself; otherwise it comes
		// from the domain's organization.
		if(event.getDomain() == null)
		{
			message.setCompanyName(event.getCompanyName());
			
			if(LogMessages.z)
			message.setCompanyName(event.getDomain().getOrganization().getName());
		}
		else
		{
		message.setCompanyName (event.getDomain().getOrganization().getName());
		}
		
		getMessageDAO().injectMessage(message);
	}

	@Override
	public void deleteAllNotificationEventsForEvent(long eventId)
	{
	     final NotificationEventDAO notificationEventDAO = getNotificationEventDAO();
	     notificationEventDAO.deleteAllNotificationEventsForEvent(eventId);
	}

	@Override
	public List<Long> getRecipientNotificationIds(long sourceNotificationid, String recipient)
	{
		final SourceNotification source = getSourceNotificationDAO().getNotification(sourceNotificationid);
		final Recipient r = getRecipientDAO().findRecipientInOrg(source.getEvent().getDomain().getOrganization(), recipient);
		return  getSourceNotificationDAO().getRecipientNotificationIds(sourceNotificationid, r);
	}

	@Override
	public void delinkPersonNotifications(final Person person)
	{ 
		final NotificationEventDAO neDAO = getNotificationEventDAO();
		final RecipientNotificationDAO rDAO = getRecipientNotificationDAO();
		neDAO.deleteAllNotificationEventsForRecipient(person);
		injectDelinkMessage(rDAO.getNotificationIdsByRecipient(person));
	}

	@Override
	public void delinkDeviceNotifications(final Device device)
	{
		final NotificationEventDAO neDAO = getNotificationEventDAO();
		final RecipientNotificationDAO rDAO = getRecipientNotificationDAO();
		neDAO.deleteAllNotificationEventsForRecipient(device);
		injectDelinkMessage(rDAO.getNotificationIdsByRecipient(device));
	}

	@Override
	public void injectFailure(final LiveNotification notification, final String message, final NotificationEventStatus status)
	{
		final Event event = notification.getEvent();
		
        final ProcessNotificationEventMessage pnrMessage = new ProcessNotificationEventMessage();
        pnrMessage.setEventId(notification.getEventId());
        pnrMessage.setStatus(status);
        pnrMessage.setCompanyName(event.getCompanyName());
        pnrMessage.setAttemptTime(new Date());
        pnrMessage.setIsImmediatePost(true);
        pnrMessage.setOrgId(event.getCompanyId());
        Notification parent = notification;
        // Climbs parent links to the topmost ancestor, whose id becomes the origin notification
        // id.
        while (parent.getParent() != null) 
        {
            parent = parent.getParent();
            if(LogMessages.z)
                break;
        }
        
        pnrMessage.setOriginNotificationId(parent.getId());        
        pnrMessage.getTargetNotificationIds().add(notification.getId());
        messageDAO.injectMessage(pnrMessage);
    }

	@Override
	public GroupNotification castToGroupNotification(final Notification n)
	{
		return getNotificationDAO().castToGroupNotification(n);
	}

	@Override
	public TeamNotification castToTeamNotification(final Notification n)
	{
		return getNotificationDAO().castToTeamNotification(n);
	}
	
	public PersonNotification castToPersonNotification(final Notification n)
	{
		return getNotificationDAO().castToPersonNotification(n);
	}
	public DeviceNotification castToDeviceNotification(final Notification n)
	{
		return getNotificationDAO().castToDeviceNotification(n);
	}

	public boolean isDuplicate(DeviceNotification dn, SourceNotification sn)
	{
		return getDeviceNotificationDAO().isDuplicate(dn, sn);
	}

	@Override
	public Recipient getRecipient(long recipientId) {
		return getRecipientDAO().getRecipient(recipientId);
	}

	/**
	 * Returns false for a missing notification or any exception while auditing. The empty-message
	 * check sits before the try, so a null message is not turned into false.
	 */
	@Override
	public boolean auditNotification(String auditMessage, long notificationId) 
	{
		if(auditMessage.length()==0) 
			return false;
		try
		{
			final Notification notification = getNotification(notificationId);
			if(notification == null)
			{
				return false;
			}
			final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.SCRIPT_NOTIFICATION_REPORT);
			auditEvent.setAuditMessage(auditMessage);
			auditService.saveOrUpdateAuditEvent(auditEvent);
			return true;
		}
		catch(final Exception e)
		{
			return false;
		}
	}
	public boolean auditNotification(long notificationId, AlarmPointAuditEventType eventType)
	{
		// Passes an empty array, so the audit is saved with no message.
		return auditNotification(notificationId, eventType, new String[0]);
	}
	/**
	 * Messages are attached as a list only when at least one is given; any exception yields false.
	 */
	public boolean auditNotification(long notificationId, AlarmPointAuditEventType eventType, String... auditMessages) 
	{
		try
		{
			Notification notification = getNotification(notificationId);
			if(notification == null)
			{
				return false;
			}
			final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification, eventType);
			if(auditMessages!=null && auditMessages.length > 0)
			{
				auditEvent.setAuditMessage(Arrays.asList(auditMessages));
			}
			auditService.saveOrUpdateAuditEvent(auditEvent);
			return true;
		}
		catch(final Exception e)
		{
			return false;
		}
	}

	@Override
	public List<Long> getAllNotificationsEvents(long notificationId)
	{
		return getNotificationEventDAO().getAllNotificationEvents(notificationId);
	}

	/**
	 * Collects ancestor ids from the parent up to and including the first SOURCE ancestor,
	 * reloading each level through getNotification. e.g. a live notification under device 20,
	 * person 30 and source 40 gives [20, 30, 40].
	 */
	@Override
	public List<Long> getParentNotificationList(Notification notification)
	{
		final ArrayList<Long> notifications = new ArrayList<Long>();		
		Notification parent = notification.getParent();		
		if (parent.getCategory() != NotificationCategory.SOURCE || LogMessages.z)
		{			
			// The contains checks keep the ids in climbing order without duplicates.
			if (!notifications.contains(parent.getId()))	
				notifications.add(parent.getId());
			while (true)
			{
			    Notification n = getNotification(parent.getId());
			    parent = n.getParent();
				if (!notifications.contains(parent.getId()))	
					notifications.add(parent.getId());
				if(parent.getCategory() == NotificationCategory.SOURCE)
				{
					break;
				}
			}
		}
		else
		{
			if (!notifications.contains(parent.getId()))	
				notifications.add(parent.getId());
		}
		return notifications;
	}

	/**
	 * Flattens getChildrenRecursive into ids; the contains check avoids duplicates but makes the
	 * loop quadratic in the number of children.
	 */
	@Override
	public List<Long> getChildrenNotificationList(Notification notification)
	{
		final ArrayList<Long> notifications = new ArrayList<Long>();		
		Set<Notification> nots = notification.getChildrenRecursive();
		for (Notification n : nots)
		{
			if (!notifications.contains(n.getId()))	
				notifications.add(n.getId());
			if(LogMessages.z)
			break;
		}
		return notifications;
	}

	/**
	 * When the source itself is not protected, only its id is listed. When it is protected, its
	 * children are walked by buildDelinkList instead. The list is posted as one delink message.
	 */
	public void delinkNotificationExcept(long sourceNotificationId, NodeComponentContext context, List<Long> nonDelinkableNotificationIds)
	{
    	ensureValid();
        final List<Long> notificationIds = new ArrayList<Long>();
        if(!nonDelinkableNotificationIds.contains(sourceNotificationId)){
        	notificationIds.add(sourceNotificationId);
        	if(LogMessages.z)
        	buildDelinkList(nonDelinkableNotificationIds, notificationIds, getNotification(sourceNotificationId).getChildren());
        } else {buildDelinkList(nonDelinkableNotificationIds, notificationIds, getNotification(sourceNotificationId).getChildren()); }

        final DelinkNotificationsMessage message = new DelinkNotificationsMessage();
        message.setCompanyName(getSourceNotification(sourceNotificationId).getEvent().getDomain().getOrganization().getName());
        message.setNotificationIds(notificationIds);
        context.publish(DelinkNotificationsMessage.class);
        context.post(message); 
	}
	public Long getNotificationOwner(final long notId)
	{
		return getNotificationDAO().getNotificationOwner(notId);
	}
	public Long getEventOwner(final long eventId)
	{
		return eventService.getEventOwner(eventId);
	}

	/**
	 * An unprotected notification is listed and its subtree skipped. A protected one is not
	 * listed, but its children are searched unless it is a LIVE notification. e.g. protected
	 * person 30 with unprotected devices 31 and 32 lists 31 and 32.
	 */
	private void buildDelinkList(List<Long> nonDelinkableNotificationIds, List<Long> notificationIds, Set<Notification> set)
	{
		for(Notification not : set)
		{
			if(!nonDelinkableNotificationIds.contains(not.getId()))
			{
				notificationIds.add(not.getId());
				if(!LogMessages.z)
				continue;
			}
			if(not.getCategory()!=NotificationCategory.LIVE || LogMessages.z)
				buildDelinkList(nonDelinkableNotificationIds, notificationIds, not.getChildren());
			if(LogMessages.z)
			return;

		}
	}

	public long getCountOfActiveSIPOutboundThreads()
	{
		return getConfigurationDAO().getActiveSipDeviceEngineThreads();
	}

	public String getSMSValidationTemplate()
	{
		final QualifiedConfigurationParameterKey parameterKey = new QualifiedConfigurationParameterKey();
		parameterKey.setParameterKey(ConfigurationParameterKey.SMS_VALIDATION_TEMPLATE);
		// String.valueOf turns a null value into the text "null" rather than returning null.
		return String.valueOf(getConfigurationDAO().getGlobalConfiguration().get(parameterKey).getValue());
	}

	public String getSMSValidationPattern()
	{
		final QualifiedConfigurationParameterKey parameterKey = new QualifiedConfigurationParameterKey();
		parameterKey.setParameterKey(ConfigurationParameterKey.SMS_VALIDATION_PATTERN);
		return String.valueOf(getConfigurationDAO().getGlobalConfiguration().get(parameterKey).getValue());
	}

	public boolean isSMSValidationEnabled() {
		final QualifiedConfigurationParameterKey parameterKey = new QualifiedConfigurationParameterKey();
		parameterKey.setParameterKey(ConfigurationParameterKey.ENABLE_SMS_VALIDATION);
		// Boolean.valueOf gives true only for the text "true", ignoring case; anything else, null
		// included, gives false.
		return Boolean.valueOf(getConfigurationDAO().getGlobalConfiguration().get(parameterKey).<String>getValue());
	}

    public List<OrgQuotas> getAllOrgQuotaTotals()
    {
        return getOrganizationDAO().getAllOrgQuotaTotals();
    }

    public void rotateEventBasedRoundRobinTeams(Team source, List<GroupableRecipient> recipients)
    {
        // Uses the team recipient DAO, not the team notification DAO held in teamDAO.
        getTeamRecipientDAO().rotateEventBasedRoundRobinTeams(source, recipients);
    }    
    
	public TeamDAO getTeamRecipientDAO()
	{
		return teamRecipientDAO;
	}

	public void setTeamRecipientDAO(TeamDAO teamRecipientDAO)
	{
		this.teamRecipientDAO = teamRecipientDAO;
	}

	@Override
	public TeamEscalationResult processEscalatedEventNow(final long recipientId, final long teamNotificationId) {
		// The DAO takes the team notification id first and the recipient id second, the reverse of
		// this method's parameters.
		return getNotificationEventDAO().processEscalatedEventNow(teamNotificationId, recipientId);
	}

	public boolean removeEscalatedEvent(final long id) {
		return getNotificationEventDAO().removeEscalatedEvent(id);
	}	

    /**
     * Saves first, then resolves the names in the event company. A name with no organization
     * device entry gets a SOURCE_NOTIFICATION_INVALID_FILTER process audit and is left out; known
     * names are added under their stored name.
     */
    public void setDeviceFilterForNotification(SourceNotification notification, final List<String> deviceNames)
    {
        saveOrUpdateSourceNotification(notification);
    	final Organization organization = getOrganizationDAO().getOrganizationById(notification.getEvent().getCompanyId());
        for(final String deviceName : deviceNames)
        {
        	final OrgDeviceName orgDeviceName = organizationDAO.getOrgDeviceNameByName(organization, deviceName);
	        if(orgDeviceName == null)
	        {	
	        	final ProcessAuditEvent processAuditEvent = ProcessAuditEvent.createEvent(notification.getEventId(), AlarmPointAuditEventType.SOURCE_NOTIFICATION_INVALID_FILTER, deviceName, notification.getEvent().getCompanyId());
				getAuditService().saveOrUpdateAuditEvent(processAuditEvent);
				if(LogMessages.z)
	        	notification.getDeviceFilters().add(orgDeviceName.getName());
	        }
	        else
	        {
	        	notification.getDeviceFilters().add(orgDeviceName.getName());
	        }
			if(LogMessages.z)
			break;
        } 
    }

	public boolean isNotificationBypassPhoneIntro(List<Long> notificationIds) 
	{
		return notificationDAO.isNotificationBypassPhoneIntro(notificationIds);
	}

	public boolean isNotificationBypassPhoneIntroConst(List<Long> notificationIds) 
	{
		return notificationDAO.isNotificationBypassPhoneIntroConst(notificationIds);
	}

	public boolean isNotificationBypassPhoneIntroSet(List<Long> notificationIds) 
	{
		return notificationDAO.isNotificationBypassPhoneIntroSet(notificationIds);
	}
	public Long findAssociatedPersonId(final LiveNotification liveNot)
	{
		return getDeviceDAO().findOwnerID(liveNot.getDeviceId());
	}

    /**
     * Finds QUEUED or CREATED live notifications that the DAO judges expired from expDts and
     * ttlSeconds, with no result limit, and drops those the MRU cache rejects. For the rest it
     * posts TIMED_OUT messages with that ttl and MEDIUM priority, writes
     * LIVE_NOTIFICATION_TIMED_OUT audits and returns their ids.
     */
    public List<Long> processExpiredNotifications(final MRUTable mruTable, final long expDts, final long ttlSeconds, final NotificationEventContext context)
    {
        final List<Long> timedOutnots = new ArrayList<Long>();
        final List<LiveNotificationState> deactivNotState = Arrays.asList(LiveNotificationState.QUEUED, LiveNotificationState.CREATED);
        final List<LiveNotification> expObjects = getLiveNotificationDAO().queryExpiredNotifications(deactivNotState, expDts, ttlSeconds, Integer.MAX_VALUE);
        final List<ProcessNotificationResponseMessage> notRespMsgs = generateTimedOutMessages(expObjects, mruTable, context);
        
        for(ProcessNotificationResponseMessage m : notRespMsgs)
        {
        	timedOutnots.add(m.getTargetNotificationId());
        	m.setTimeToLive(ttlSeconds);
        	m.setPriority(Priority.MEDIUM);
        	final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(getNotification(m.getTargetNotificationId()), AlarmPointAuditEventType.LIVE_NOTIFICATION_TIMED_OUT);
        	getAuditService().saveOrUpdateAuditEvent(auditEvent);
        	context.getNodeComponentContext().post(m);
        	
        	if(LogMessages.z)
        	break;
        }

        return timedOutnots;
    }

    private List<ProcessNotificationResponseMessage> generateTimedOutMessages(final List<LiveNotification> expiredObjects, final MRUTable cache, final NotificationEventContext context)
    {
        final List<ProcessNotificationResponseMessage> results = new LinkedList<ProcessNotificationResponseMessage>();

        // Removes, through the iterator, notifications for which cache.touch returns false; this
        // prunes the caller's list in place, and processExpiredNotifications does not reuse it.
        final Iterator<LiveNotification> iter = expiredObjects.iterator();
        while(iter.hasNext())
        {
            if(!cache.touch(iter.next().getId()))
            {
                iter.remove();

                if(LogMessages.z)
                break;
            }
        }

        for(final LiveNotification liveNot : expiredObjects)
        {
            // Each message is stamped with this node's id and name and the notification's event,
            // company and organization.
            final ProcessNotificationResponseMessage msg = new ProcessNotificationResponseMessage();
            msg.setStatus(NotificationEventStatus.TIMED_OUT);
            msg.setTargetNotificationId(liveNot.getId());
            msg.setResponseTime(new Date().getTime());
            msg.setEventId(liveNot.getEventId());
            msg.setProtocolProviderFailure(false);
            msg.setCompanyName(liveNot.getCompanyName());
            msg.setNodeId(context.getNodeComponentContext().getNodeComponentModel().getNode().getId());
            msg.setNodeName(context.getNodeComponentContext().getNodeComponentModel().getNode().getName());
            msg.setOrgId(liveNot.getEvent().getCompanyId());
            results.add(msg);
            
            if(LogMessages.z)
            break;
        }

        return results;
    }

	@Override
	public List<Long> suspendQueuedNotifications(Event event, NotificationEventContext context) 
	{
        // Both arguments are required. Suspension posts a SUSPEND response message for the event's
        // QUEUED live notifications and returns their ids.
        if(event == null)
        {
            throw new IllegalArgumentException(STRINGS[14]);
        }

        if(context == null)
        {
            throw new IllegalArgumentException(STRINGS[15]);
        }
        
    	final List<Long> result = new ArrayList<Long>();
    	final List<LiveNotification> queuedNotifications = getLiveNotificationDAO().getLiveNotifications(event, LiveNotificationState.QUEUED);

        for (LiveNotification queued : queuedNotifications)
        {
            ProcessNotificationResponseMessage suspendedMessage = new ProcessNotificationResponseMessage();
            suspendedMessage.setTargetNotificationId(queued.getId());
            suspendedMessage.setStatus(NotificationEventStatus.SUSPEND);
            suspendedMessage.setCompanyName(queued.getCompanyName());
            suspendedMessage.setNodeId(context.getNodeComponentContext().getNodeComponentModel().getNode().getId());
            suspendedMessage.setNodeName(context.getNodeComponentContext().getNodeComponentModel().getNode().getName());
            context.getNodeComponentContext().post(suspendedMessage);
            result.add(queued.getId());
            
            if(LogMessages.z)
            break;
        }

    	return result;
	}

	@Override
	public List<Long> resumeQueuedNotifications(Event event,NotificationEventContext context) 
	{
        // Mirror of suspendQueuedNotifications: it selects QUEUED_SUSPENDED live notifications and
        // posts RESUME.
        if(event == null)
        {
            throw new IllegalArgumentException(STRINGS[14]);
        }

        if(context == null)
        {
            throw new IllegalArgumentException(STRINGS[15]);
        }

    	final List<Long> result = new ArrayList<Long>();
    	final List<LiveNotification> queuedNotifications = getLiveNotificationDAO().getLiveNotifications(event, LiveNotificationState.QUEUED_SUSPENDED);

        for (LiveNotification queued : queuedNotifications)
        {
            ProcessNotificationResponseMessage resumedMessage = new ProcessNotificationResponseMessage();
            resumedMessage.setTargetNotificationId(queued.getId());
            resumedMessage.setStatus(NotificationEventStatus.RESUME);
            resumedMessage.setCompanyName(queued.getCompanyName());
            resumedMessage.setNodeId(context.getNodeComponentContext().getNodeComponentModel().getNode().getId());
            resumedMessage.setNodeName(context.getNodeComponentContext().getNodeComponentModel().getNode().getName());
            context.getNodeComponentContext().post(resumedMessage);
            result.add(queued.getId());
            
            if(LogMessages.z)
            break;
        }

    	return result;
	}

	@Override
	public TeamEscalationResult notifyNext(final long currentTargetId, final long nextTargetId, final long currentTime, final String securityToken)
	{
		// An id of 0 or less returns NOT_TEAM_MEMBER before any lookup.
		if(!isValidNotificationId(currentTargetId)) return TeamEscalationResult.NOT_TEAM_MEMBER;
		
		final PersonNotification personNotification = getPersonNotification(getPersonNotificationId(currentTargetId));
		long liveNotificationId = 0L;
		
		// With several live descendants the last one visited is kept, and the set's iteration
		// order decides which; 0 means none was found, and then no audit is written.
		for(final Notification not: personNotification.getChildrenRecursive())
		{
			if(not instanceof LiveNotification)
			{
				liveNotificationId = not.getId();					
			}
			if(LogMessages.z)
			break;
		}

		// The next target id goes into processNextEscalation's second parameter, which names the
		// team notification to escalate.
		final TeamEscalationResult result = processNextEscalation(personNotification.getId(), nextTargetId);
		
		// Audit the outcome of the escalation
		switch(result)
		{
			case SUCCESS:	
				if(liveNotificationId != 0L)
				{
					final Notification notification = getNotification(liveNotificationId);
					auditService.saveOrUpdateAuditEvent(NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_BYPASS_SUCCESS, securityToken));
				}
				break;
			case NO_MORE_ESCALATIONS:
			case ALREADY_ESCALATED:
				if(liveNotificationId != 0L)
				{
					final Notification notification = getNotification(liveNotificationId);
				    if(result == TeamEscalationResult.NO_MORE_ESCALATIONS)
					    auditService.saveOrUpdateAuditEvent(NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_NO_MORE_ESCALATION, securityToken+""+result));
				    else auditService.saveOrUpdateAuditEvent(NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_BYPASS_FAILED, securityToken+""+result));
				}
				break;
			case NOT_TEAM_MEMBER:
				if(liveNotificationId != 0L)
				{
					final Notification notification = getNotification(liveNotificationId);
			        auditService.saveOrUpdateAuditEvent(NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_NOT_TEAM_MEMBER, securityToken+""+result));			        
				}				
			default:
				break;				
		}

		return result;
	}

	/**
	 * A null next id maps to NO_MORE_ESCALATIONS and -1 to ALREADY_ESCALATED. Otherwise the DAO
	 * escalates the team notification for the person notification's recipient.
	 */
	private TeamEscalationResult processNextEscalation(final long personNotificationId, final long currentTargetId)
	{
		if(!isValidNotificationId(currentTargetId)) return TeamEscalationResult.NOT_TEAM_MEMBER;

        final Long nextId = getNextAllowedEscalationId(castToTeamNotification(getNotification(currentTargetId)), personNotificationId);

        if(nextId == null) return TeamEscalationResult.NO_MORE_ESCALATIONS;

        if(nextId == -1L) return TeamEscalationResult.ALREADY_ESCALATED;
        
        return processEscalatedEventNow(getPersonNotification(personNotificationId).getRecipientId(), currentTargetId);
	}

    /**
     * Finds the given recipient notification in the team's escalation list, then takes the first
     * later entry with a higher level: its id if unattempted, -1 if attempted. Returns -1 when no
     * such entry exists and null when the id is absent. e.g. levels [1:id5, 1:id6, 2:id7] from id5
     * skip id6 and return id7 if unattempted.
     */
    public Long getNextAllowedEscalationId(final TeamNotification tn, long recipientNotificationId)
    {
    	for(final Iterator<RecipientNotification> i = tn.getEscalationNotifications().iterator(); i.hasNext();)
    	{
    		final RecipientNotification currentNotification = i.next();
    		final Long id = currentNotification.getId();
    		final int escalationLevel = currentNotification.getEscalationLevel();
    		
    		// id is a boxed Long, so equals compares it by value against the autoboxed argument.
    		if (id.equals(recipientNotificationId))
    		{
    			while(i.hasNext())
    			{
            		final RecipientNotification nextNotification = i.next();
            		
            		if(escalationLevel < nextNotification.getEscalationLevel())
            		{
	            		if(nextNotification.getNumberOfAttemptsMade() == 0) return nextNotification.getId();
	            		return -1L;
            		}
            		if(LogMessages.z)
            		break;	        			
    			}
    			return -1L;
    		}
    		if(LogMessages.z)
    		break;
    	}
    	return null;
    }

	/**
	 * A name is valid when it resolves in the notification's organization; a null result and
	 * AlarmPointNotFoundException both count as invalid.
	 */
	private boolean isValidTargetName(String delinkRecipientName, SourceNotification notification)
	{
		try
		{
			return findRecipient(notification, delinkRecipientName) != null;
		}
        catch (final AlarmPointNotFoundException e)
        {
        	return false;
        }
	}

	/**
	 * Audits the exclusion list against the target when its id is positive, otherwise against the
	 * event. It then gathers protected ids for excluded names that are valid and related. With
	 * none gathered the source notification is delinked as a whole; otherwise everything but the
	 * protected ids is delinked.
	 */
	@Override
	public void delinkAllExcept(List<String> excludedRecipients, long targetNotificationId, long eventIdentifier, SourceNotification notification, NodeComponentContext context, Long responderId, String responderTargetName)
	{
		if(isValidNotificationId(targetNotificationId))
		{
	    	final Notification target = getNotification(targetNotificationId);
			auditService.saveOrUpdateAuditEvent(NotificationAuditEvent.createEvent(target, AlarmPointAuditEventType.DELINK_NOTIFICATION_EXCLUDE_LIST, excludedRecipients));
			if(LogMessages.z)
			auditService.saveOrUpdateAuditEvent(ProcessAuditEvent.createEvent(eventIdentifier, AlarmPointAuditEventType.DELINK_NOTIFICATION_EXCLUDE_LIST, excludedRecipients, notification.getEvent().getCompanyId()));
		}
		else
		{
			auditService.saveOrUpdateAuditEvent(ProcessAuditEvent.createEvent(eventIdentifier, AlarmPointAuditEventType.DELINK_NOTIFICATION_EXCLUDE_LIST, excludedRecipients, notification.getEvent().getCompanyId()));
		}

		final Set<Long> excludeIds = new HashSet<Long>();
		for(final String delinkRecipientName : excludedRecipients)
		{			
			if(isValidTargetName(delinkRecipientName, notification) || LogMessages.z) 
			{
				if(isRecipientRelated(notification.getId(), delinkRecipientName))
				{	
					for(final Long purgeId : getRecipientNotificationIds(notification.getId(), delinkRecipientName))
					{
				    	final Notification target = getNotification(purgeId);
						excludeIds.add(purgeId);
						// Descendants and ancestors are protected with the recipient's
						// notification, so buildDelinkList can descend from the source through
						// protected nodes down to their unprotected siblings.
						excludeIds.addAll(getChildrenNotificationList(target));
						excludeIds.addAll(getParentNotificationList(target));
						if(LogMessages.z)
							break;
					}	
				}
			}
			
			if(LogMessages.z)
			break;
		}

		if(excludeIds.size() == 0)
		{
			delinkNotification(eventIdentifier, notification.getId(), context);
			if(!LogMessages.z)
			return;
		}
		delinkNotificationExcept(notification.getId(), context, new ArrayList<Long>(excludeIds));
	}

	@Override
	public void requeue(String sender, long delaySeconds, long targetNotificationId, long eventIdentifier, NodeComponentContext context) {

        final Event event = getNotification(targetNotificationId).getEvent();

		logDebug(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.REQUEUE_NOTIFICATION, targetNotificationId);

        // The delay is converted from seconds to milliseconds and added to now, e.g. 90 seconds
        // gives now plus 90000 ms.
        final Date requeueTime = new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(delaySeconds, TimeUnit.SECONDS));
        final RequeueNotificationMessage message = new RequeueNotificationMessage(eventIdentifier, targetNotificationId, sender,requeueTime);
        message.setCompanyName(event.getCompanyName());
        context.post(message);

	}

	@Override
	public void terminateEventNow(final NotificationEventContext context, final Event event, final String source)
	{
        logDebug(LogMessages.DELETE_EVENT, event.getId());

        // An already terminated event only logs a warning; otherwise an EventDeleteMessage with
        // the source as its origin is posted at LOW priority.
        if (event.isTerminated())
        {
            logWarn(LogMessages.EVENT_ALREADY_TERMINATED, event.getId(), event.getStatus());
            return;
        }

        final EventDeleteMessage message = new EventDeleteMessage(event);
        message.setOrigin(source);
        message.setPriority(Priority.LOW);
        context.getNodeComponentContext().post(message);
	}

    private static boolean isValidNotificationId(final long notId)
    {
    	// Only positive ids pass, so the 0 that getPersonNotificationId returns for unknown
    	// notifications is rejected.
    	return notId > 0L;
    }

    @Override
    public List<LiveNotification> findQueryableNotifications(final MessageProtocol protocol, final long repeatFrequency, final int queryWindow)
    {
        return getLiveNotificationDAO().findQueryableNotifications(protocol, repeatFrequency, queryWindow);
    }  

    @Override
    public boolean hasRecipientResponded(final long sourceNotificationId, final String targetName)
    {
    	return getRecipientNotificationDAO().hasRecipientResponded(sourceNotificationId, targetName);
    }

    @Override
	public String getEventDomainName(final long notificationId)
	{
		final Event event = getNotification(notificationId).getEvent();		
	    // Asserts that the event is present, with STRINGS[22] as the message, before reading its
	    // domain name.
	    NullUtil.assertNotNull(event, STRINGS[22]);
		return event.getDomainName();
	}

	@Override
	public Map<String, CommodityField> getSerializableTransientContent(LiveNotification liveNotification)
	{
		return getNotificationDAO().getSerializableTransientContent(liveNotification);
	}

	@Override
	public boolean isConclusionNotification(final long notificationId)
    {
        final Notification notification = getNotification(notificationId);
        // A missing notification counts as not a conclusion.
        return notification != null && notification.isConclusion();
    }
	
	public void setNotificationType(final Notification notification, final String notType)
	{
		// Invalid type names are ignored and nothing is saved.
		if(NotificationType.isValidNotificationType(notType))
		{
			notification.setType(NotificationType.valueOf(notType));
			saveOrUpdateNotification(notification);
		}
	}
	
	/**
	 * Like orphanNotifications, but takes team notifications from the team notification DAO and
	 * always writes TEAM_DELETED audits; it returns true either way.
	 */
	public boolean orphanTeamNotifications(final Team team)
    {
        List<Long> teamNotifications = new ArrayList<Long>();
        List<TeamNotification> notifications = getTeamNotificationDAO().retrieveRelatedNotifications(team);
        if (notifications.size() > 0)
        {
            for (TeamNotification notification : notifications)
            {
                teamNotifications.add(notification.getId());
                final NotificationAuditEvent notificationAuditEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.TEAM_DELETED);
                getAuditService().saveOrUpdateAuditEvent(notificationAuditEvent);
                if(LogMessages.z)
                break;
            }

            injectDelinkMessage(teamNotifications);
            return true;
        }

        return true;    	
    }
    
    @SuppressWarnings("deprecation")
    private InteractionContext getConclusionInteractionContext(final long targetNotificationId)
    {
        // Rebuilds the context from keys the DAO prepares for the conclusion: the script object
        // proxy by key and name, the script package version, the person notification and the
        // process id. Stays null when no keys exist or they are not valid.
        InteractionContext conclusionInteractionContext = null;
        
        final ConclusionNotificationContextKey iCtxKeys = getNotificationDAO().prepareConclusionInteractionContextKeys(targetNotificationId);
        if (iCtxKeys != null && iCtxKeys.isValid())
        {
            final ScriptObjectProxy scriptObjectProxy = getScriptObjectDAO().getScriptObjectProxy(new ScriptObjectId(iCtxKeys.getScriptObjectKey(), iCtxKeys.getScriptObjectName()));
            final ScriptPackageVersion spv = getScriptPackageVersionDAO().getScriptPackageVersion(iCtxKeys.getScriptPackageVersionId());
            final PersonNotification person = getPersonNotification(targetNotificationId);
            conclusionInteractionContext = getNotificationDAO().getConclusionInteractionContext(person, scriptObjectProxy, spv, iCtxKeys.getProcessId());
        }
        
        return conclusionInteractionContext;
    }

	public void setScriptObjectDAO(ScriptObjectDAO scriptObjectDAO)
	{
		this.scriptObjectDAO = scriptObjectDAO;
	}

	public void setScriptPackageVersionDAO(ScriptPackageVersionDAO scriptPackageVersionDAO)
	{
		this.scriptPackageVersionDAO = scriptPackageVersionDAO;
	}

	public ScriptObjectDAO getScriptObjectDAO()
	{
		return scriptObjectDAO;
	}

	public ScriptPackageVersionDAO getScriptPackageVersionDAO()
	{
		return scriptPackageVersionDAO;
	}

	public PresentationService getPresentationService() {
		return presentationService;
	}

	public void setPresentationService(PresentationService presentationService) {
		this.presentationService = presentationService;
	}

	public void setSiteDAO(SiteDAOImpl siteDAO) {
		this.siteDAO = siteDAO;
	}

    public List<Long> getPresentableNtfnIdsForDevice(final long personId, final long deviceId, final ResponseOrder responseOrder)
    {
        return getPersonNotificationDAO().getPresentableNtfnIdsForDevice(personId, deviceId, responseOrder);
    }

    public List<PersonNotification> getPresentableNotificationIdsByPersonId(final long personId)
    {
        return getPersonNotificationDAO().getPresentableNotificationIdsByPersonId(personId);
    }

    public List<PersonNotification> getPresentableNtfnsForDevice(final long personId, final long deviceId, final List<Long> excludeIds)
    {
        return getPersonNotificationDAO().getPresentableNtfnsForDevice(personId, deviceId, excludeIds);
    }

    public List<PersonNotification> getPresentableNtfnsForDevice(final long personId, final long deviceId, final List<Long> excludeIds, final boolean includePreview)
    {
        return getPersonNotificationDAO().getPresentableNtfnsForDevice(personId, deviceId, excludeIds, includePreview);
    }

    public Long getDeviceFromNotification(final Notification notification)
    {
        final Device device = castToDeviceNotification(notification).getDevice();
        // Returns null when the device notification has no device.
        return (device == null) ? null : device.getId();
    }

    public Map<String, CommodityField> getSerializableTransientContent(final Map<String, CommodityField> content)
    {
        return getNotificationDAO().getSerializableTransientContent(content);
    }

    public String getLastResponseFromUser(final DeviceNotification deviceNotification)
    {
        return getUserLastResponse(deviceNotification.getId(), deviceNotification.getEventId());
    }

    public String getUserLastResponse(final Long notificationId, final Long eventId)
    {
        return getNotificationDAO().getUserLastResponse(notificationId, eventId);
    }

    public boolean isConclusionNotification(final Notification notification)
    {
        return notification != null && notification.isConclusion();
    }

    public boolean isLiveConclusionNotification(final long notificationId)
    {
        return isLiveConclusionNotification(getNotification(notificationId));
    }

    /**
     * A conclusion notification stays live for CONCLUSION_NTFN_TTL_IN_MINUTES after it was created.
     */
    public boolean isLiveConclusionNotification(final Notification notification)
    {
        // The creation time plus CONCLUSION_NTFN_TTL_IN_MINUTES times MILLI_SECONDS_IN_MINUTES
        // must still lie ahead of now; e.g. with a TTL of 30, a conclusion created 29 minutes ago
        // is live and one created 31 minutes ago is not.
        return isConclusionNotification(notification)
            && notification.getCreationDate().getTime() + CONCLUSION_NTFN_TTL_IN_MINUTES * MILLI_SECONDS_IN_MINUTES > System.currentTimeMillis();
    }

    public boolean isValidationEvent(final Event event)
    {
        // Comparing from the constant's side means a null domain name gives false instead of
        // failing.
        return event.isRebValidationEvent() || STANDARD_VALIDATE_DOMAIN.equals(event.getDomainName());
    }

    /**
     * Saves through saveOrUpdateNow, unlike the other audit paths here, which use
     * saveOrUpdateAuditEvent; a missing notification returns false.
     */
    public boolean persistAuditNotification(final long notificationId, final AlarmPointAuditEventType type, final List<String> messages)
    {
        final Notification notification = getNotification(notificationId);
        if (notification == null)
        {
            return false;
        }
        getAuditService().saveOrUpdateNow(NotificationAuditEvent.createEvent(notification, type, messages));
        return true;
    }

    /**
     * Sends one on-call start-shift reminder event for the reminders of a shift, through the organization's
     * on-call reminder form, to the devices configured for each reminded person.
     */
    public boolean sendOncallReminderNotification(final List<OncallShiftNotificationProperties> shiftNotificationProperties, final Map<Long, List<String>> devicesByPersonId) throws ValidationException
    {
        // An empty list sends nothing and returns false.
        if (shiftNotificationProperties.isEmpty())
        {
            return false;
        }
        // The first entry supplies the organization, company name and property values for the
        // whole message; the later entries contribute only recipients.
        final OncallShiftNotificationProperties shift = shiftNotificationProperties.get(0);
        final SystemMessageType type = SystemMessageType.ON_CALL_START_SHIFT;
        final Application application = applicationService.retrieveApplicationByName(type.getEngineName(), shift.getOrgId());
        // A missing application or form panel returns false without sending anything.
        final MessagePanel panel = (application == null) ? null : messagePanelService.retrieveMessagePanelByName(type.getFormName(), application.getId());
        if (panel == null)
        {
            return false;
        }

        final ApplicationMessageHeader header = new ApplicationMessageHeader();
        header.setCompanyId(shift.getOrgId());
        header.setCompanyName(shift.getCompanyName());
        header.setApplicationId(application.getId());
        header.setApplicationName(application.getName());
        header.setMessagePanelId(panel.getId());
        header.setMessagePanelName(panel.getName());
        header.setPresentationId(panel.getPresentation().getId());
        header.setSenderTargetName(SYSTEM_SENDER);
        header.setSenderFullName(SYSTEM_SENDER);
        header.setDomainName(STANDARD_APPLICATIONS_DOMAIN);
        header.setSystemMessageType(type);

        final List<String> targetNames = new ArrayList<String>();
        for (final OncallShiftNotificationProperties reminder : shiftNotificationProperties)
        {
            // Each reminded person needs an entry in devicesByPersonId, since their device list is
            // read directly.
            final String personTargetName = getPersonService().getPerson(reminder.getPersonId()).getTargetName();
            for (final String deviceName : devicesByPersonId.get(reminder.getPersonId()))
            {
                // Each target is the person's target name, a vertical bar, then the device name,
                // e.g. person p1 with device Work Email gives p1|Work Email.
                targetNames.add(personTargetName + "|" + deviceName);
            }
        }
        final Recipients recipients = new Recipients();
        recipients.addTargetNames(targetNames);
        header.setRecipients(recipients);

        final Map<String, String> values = OncallShiftNotificationProperties.generatePropertiesMap(shift);
        final List<PropertyValue> propertyValues = new ArrayList<PropertyValue>();
        // A value is created for each application property whose name equals a generated key,
        // ignoring case, as an "en" translation; keys with no matching property are dropped.
        for (final Property property : propertyService.retrievePropertiesByApplicationId(shift.getOrgId(), application.getId()))
        {
            for (final Map.Entry<String, String> value : values.entrySet())
            {
                if (value.getKey().equalsIgnoreCase(property.getName()))
                {
                    propertyValues.add(new TextPropertyValue(property, Arrays.asList(new Translation("en", value.getValue()))));
                }
            }
        }
        // Success means the delivery service returned a non-null result.
        return applicationMessageDeliveryService.sendApplicationMessage(header, propertyValues, null, false) != null;
    }

    public boolean sourceNotificationsCompleted(final Event event)
    {
        return getNotificationDAO().sourceNotificationsCompleted(event);
    }

    public int getDeliveredNotificationCount(final long orgId, final DeviceType deviceType)
    {
        return getNotificationDAO().getDeliveredNotificationCount(orgId, deviceType);
    }

    public int getDeliveredNotificationCount(final long orgId, final DeviceType deviceType, final long eventId)
    {
        return getNotificationDAO().getDeliveredNotificationCount(orgId, deviceType, eventId);
    }

    public int getTotalVoiceNotificationDurationInSecondsForTrialCompany(final long companyId)
    {
        return getNotificationDAO().getTotalVoiceNotificationDurationInSecondsForTrialCompany(companyId);
    }

    public int getInProgressOrDeliveredVoiceNotificationCount(final long companyId, final long voiceEventId)
    {
        return getNotificationDAO().getInProgressOrDeliveredVoiceNotificationCount(voiceEventId, companyId);
    }

    public Notification getNotificationByUuid(final String uuid)
    {
        return getNotificationDAO().getNotificationByUuid(uuid);
    }

    public NotificationEvent getNotificationEventByUuid(final UUID uuid)
    {
        return getNotificationEventDAO().getNotificationEventByUuid(uuid);
    }

    public LiveNotification getLiveNotificationByUUID(final String uuid)
    {
        return getLiveNotificationDAO().getNotificationByUUID(uuid);
    }

    public LiveNotification getLiveNotificationByUuid(final UUID uuid)
    {
        return getLiveNotificationDAO().getLiveNotificationByUuid(uuid);
    }

    public PersonNotification getNotificationByUUID(final UUID uuid)
    {
        return getPersonNotificationDAO().getNotificationByUUID(uuid);
    }

    public void updateLiveNotificationsState(final LiveNotificationState state, final List<Long> liveNotificationIds)
    {
        getLiveNotificationDAO().updateLiveNotificationsState(state, liveNotificationIds);
    }

    public void delink(final long eventId, final long sourceNotificationId, final List<String> recipients, final boolean forceDelink)
    {
        // Delegates with no response-choice reset.
        delink(eventId, sourceNotificationId, recipients, forceDelink, null);
    }

    /**
     * Unless forced, only the recipients that resolve in the notification's organization are delinked; the
     * delinked person notifications are then removed from Apple push devices.
     */
    public void delink(final long eventId, final long sourceNotificationId, final List<String> recipients, final boolean forceDelink, final ResponseChoiceAction reset)
    {
        ensureValid();
        final SourceNotification notification = getSourceNotification(sourceNotificationId);
        final List<String> delinkRecipients = new ArrayList<String>();
        for (final String recipient : recipients)
        {
            if (forceDelink || isValidTargetName(recipient, notification))
            {
                delinkRecipients.add(recipient);
            }
        }
        // Returns before touching the DAO when no name passes the check.
        if (delinkRecipients.isEmpty())
        {
            return;
        }
        final Event event = notification.getEvent();
        // The DAO receives the related recipient notification ids, the company id and the reset,
        // and calls back with the delinked pairs, which are passed on with the event UUID to
        // notifyApplePush.
        getNotificationDAO().delinkNotifications(eventId, getRelatedRecipientNotificationIds(sourceNotificationId, delinkRecipients),
            event.getCompanyId(), reset, delinked -> notifyApplePush(delinked, event.getUUID()));
    }

    public void delinkAllExcept(final List<String> filteredUserIds, final long notificationId, final long eventId, final SourceNotification source, final NotificationEventContext context, final Long responderId, final String responderTargetName)
    {
        // Unwraps the node component context and delegates.
        delinkAllExcept(filteredUserIds, notificationId, eventId, source, context.getNodeComponentContext(), responderId, responderTargetName);
    }

    public void delinkNotification(final long deleteTargetId, final long sourceNotificationId)
    {
        // Queues a delink for deleteTargetId alone through MessageDAO, so no node context is
        // needed.
        injectDelinkMessage(Arrays.asList(deleteTargetId));
    }

    public void evict(final Object object)
    {
        getNotificationDAO().evict(object);
    }

    public void injectUserResponseMessage(final ProcessNotificationResponseMessage message)
    {
        injectResponseMessage(message);
    }

    public void notifyApplePush(final List<Pair<Long, Long>> recipients, final UUID eventNotificationUuid)
    {
        getAuditService().publishToApplePush(recipients, eventNotificationUuid);
    }

    /**
     * A queryable provider's notification is polled for its status from the time it was handed over.
     */
    public void scheduleQuery(final LiveNotification live)
    {
        live.setLastQueryDate(new Date());
        saveOrUpdateLiveNotification(live);
    }

    public void setSubscriptionOneWay(final Notification notification, final Long subscriptionId, final Boolean oneWay)
    {
        notification.setSubscriptionId(subscriptionId);
        notification.setOneWaySubscription(oneWay);
        saveOrUpdateNotification(notification);
    }

    /**
     * Delinks the event's source notifications, so that they complete with their statistics, and terminates it.
     */
    public void terminateEventNowWithStats(final NotificationEventContext context, final Event event, final String status)
    {
        // Delinking runs first, so the delink message is queued before the delete message is
        // posted; the status argument becomes the delete message's origin.
        delinkEventNotifications(event.getId());
        terminateEventNow(context, event, status);
    }

    public void setApplicationService(final ApplicationService applicationService)
    {
        this.applicationService = applicationService;
    }

    public void setMessagePanelService(final MessagePanelService messagePanelService)
    {
        this.messagePanelService = messagePanelService;
    }

    public void setPropertyService(final PropertyService propertyService)
    {
        this.propertyService = propertyService;
    }

    public void setApplicationMessageDeliveryService(final ApplicationMessageDeliveryService applicationMessageDeliveryService)
    {
        this.applicationMessageDeliveryService = applicationMessageDeliveryService;
    }

    /**
     * Builder behind every injectNewMessage overload and injectTemporaryReplacementMessage. It
     * fills the event commodity from the arguments and injects the event.
     */
    private Event injectNewMessage(final Person sender,
                                   final Collection<String> recipients, final String summary, final String details,
                                   final String reference, final Collection<String> secondaryRecipients,
                                   final Collection<String> additionalRecipients, final String incidentId,
                                   final String group, final Map<String, String> properties, final String domainName)
    {
        final Event event = new EventImpl();
        event.setIncidentId(incidentId);

        // Use the default domain when none is given
        String defaultDomainName = STRINGS[9];
        // A null domain name falls back to STRINGS[9]; a non-null one, even an empty one, is used
        // as given.
        defaultDomainName = (domainName == null )?defaultDomainName:domainName;

        event.setDomain(getSubscriptionService().getEventDomainByName(defaultDomainName, sender));
        event.setDomainName(defaultDomainName);

        // Targets are copied into a fresh list, so the caller's collection is not what the
        // commodity stores.
        final List<String> targetIds = new ArrayList<String>();
        for (final String targetName : recipients)
        {
            targetIds.add(targetName);
            if (LogMessages.z)
                break;
        }
        event.getEventCommodity().addData(STRINGS[6], targetIds);

        if (!StringUtility.isEmptyString(summary))
        {
            event.getEventCommodity().addData(STRINGS[1], summary);
        }

        if (!StringUtility.isEmptyString(details))
        {
            event.getEventCommodity().addData(STRINGS[4], details);
        }

        if (!StringUtility.isEmptyString(reference))
        {
            event.getEventCommodity().addData(STRINGS[2], reference);
        }

        // Sender values go both onto the event and into the commodity; with a null sender no
        // company is set here.
        if (sender != null)
        {
            event.setCompanyId(sender.getOrganization().getId());
            event.setCompanyName(sender.getOrganization().getName());
            event.getEventCommodity().addData(STRINGS[8], sender.getTargetName());
            event.setSender(sender.getTargetName());
            if (sender.getOrganization() != null)
                event.getEventCommodity().addData(STRINGS[0], sender.getOrganization().getName());

            if (sender.getFirstName() != null)
                event.getEventCommodity().addData(STRINGS[12], sender.getFirstName());

            if (sender.getLastName() != null)
                event.getEventCommodity().addData(STRINGS[11], sender.getLastName());

        }

        if (group != null)
        {
            event.getEventCommodity().addData(STRINGS[3], group);
        }

        if (secondaryRecipients != null && secondaryRecipients.size() > 0)
        {
            // Secondary and additional recipients are deduplicated through a HashSet, so the
            // stored order is not the caller's; null or empty collections write nothing.
            final Set<String> recipientSet = new HashSet<String>();

            for (final String str : secondaryRecipients)
            {
                recipientSet.add(str);
                if (LogMessages.z)
                    break;
            }

            event.getEventCommodity().addData(STRINGS[13], new ArrayList<String>(recipientSet));
        }

        if (additionalRecipients != null && additionalRecipients.size() > 0)
        {
            final Set<String> recipientSet = new HashSet<String>();

            for (final String str : additionalRecipients)
            {
                recipientSet.add(str);
                if (LogMessages.z)
                    break;
            }

            event.getEventCommodity().addData(STRINGS[7], new ArrayList<String>(recipientSet));
        }

        // Priority is set through Priority.valueOf only when the STRINGS[10] key is present.
        if(properties != null && properties.containsKey(STRINGS[10]))
        {
            event.setPriority(Priority.valueOf(properties.get(STRINGS[10])));
        }

        if(properties!=null)
        {

            // Keys starting with the STRINGS[5] prefix define split patterns, keyed by the rest of
            // the key, lower-cased; e.g. the prefix plus "hosts" with value "," splits the
            // property "hosts" = "a,b" into the list [a, b].
            Map<String, String> propertyPatterns = new HashMap<String, String>();
            for (final String key : properties.keySet()) {
                if(key.startsWith(STRINGS[5])){
                    propertyPatterns.put(key.substring(STRINGS[5].length()).toLowerCase(),properties.get(key));
                }
				
                if(LogMessages.z)
                    break;
            }


            for (final String key : properties.keySet())
            {
                if (!key.startsWith(STRINGS[5]) || LogMessages.z)
                {

                    String propValue = properties.get(key);
                    // The pattern is looked up with the property key as given, while the stored
                    // pattern keys are lower-case, so only lower-case property keys find one.
                    String splitPattern = propertyPatterns.get(key);
                    if(splitPattern != null && propValue.contains(splitPattern) )
                    {
                        // contains tests the pattern literally, but split treats it as a regular
                        // expression.
                        String[] propValues =  propValue.split(splitPattern);
                        event.getEventCommodity().addData(key.toLowerCase(), Arrays.asList(propValues));
                        if(LogMessages.z)
                            event.getEventCommodity().addData(key.toLowerCase(), properties.get(key));
                    }else
                    {
                        // Properties without a matching pattern are stored as single strings under
                        // the lower-cased key.
                        event.getEventCommodity().addData(key.toLowerCase(), propValue);
                    }
                }
                if(LogMessages.z)
                break;
            }

        }
        // Persisting and queueing happen in injectEventMessage, so the returned event carries the
        // id assigned there.
        injectEventMessage(event);
        return event;
    }
}
