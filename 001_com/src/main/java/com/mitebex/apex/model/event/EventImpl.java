/*
 * Builds and holds one event, and turns an XML event element into an event. create checks the
 * element name, reads the incident id, domain, priority and creation time from attributes, then
 * stores each child element as a string or list field in the lazily built EventCommodity.
 * finalValidateTokens later checks those fields against the domain's predicates and saves an audit
 * event for missing required values and for values that fail a list or pattern check. The delink
 * and delivered methods work on a snapshot of the source notifications: they either call
 * NotificationService once per notification or post one message listing notification ids through
 * the NodeComponentContext. Constant texts are stored XOR-encoded and decoded once when the class
 * is initialized.
 */
package com.mitebex.apex.model.event;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventEmailMessage;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.component.communication.messages.DeliverNotificationsMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.type.Priority;
import com.quabelor.model.event.EventCorrelation;
import com.quabelor.model.event.EventSuppression;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.client.system.SystemMessageType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jdom.Element;

/**
 * implementation of event
 */
public class EventImpl extends AbstractEventImpl implements Event {

    private static final Priority DEFAULT_PRIORITY = Priority.MEDIUM;



    /**
     * These names are decoded when the class is initialized; decode does not touch STRINGS, so it
     * can run before that array is declared.
     */
    private static final String ATTRIBUTE_DOMAIN = decode("");

    private static final String ATTRIBUTE_EXTERNAL_ID = decode("");

    private static final String ATTRIBUTE_CREATION_TIME = decode("");

    private static final String VARIABLE_SENDER = decode("");

    private static final String VARIABLE_AGENT_CLIENT_ID = decode("");

    private static final String ATTRIBUTE_PRIORITY = decode("");

    private static final String ELEMENT_EVENT = decode("");




    /**
     * create sets this from the external id attribute, or from the event's own id when that
     * attribute is absent; isDevMessage tests its prefix.
     */
    private String incidentId;

    private long companyId;

    private String companyName;

    private String lastActionUser;

    /**
     * Null until getSubscriptions first runs; a setter call may put null back, and the next getter
     * call then replaces it with an empty set.
     */
    private Set<Subscription> subscriptions;

    /**
     * Created lazily the same way as subscriptions; getCopySourceNotifications reads the field
     * directly, so it never creates the set.
     */
    private Set<SourceNotification> sourceNotifications;

    private Node node;

    private Map<Long, String> recipientContexts;

    private VoiceMessage voiceMessage;

    private Conference conference;

    /**
     * Only setPriority writes this after construction and it rejects null, so the field is never
     * null.
     */
    private Priority priority = DEFAULT_PRIORITY;

    private Long messagePanelId;

    private Long presentationId;

    private Date terminationDate;

    /**
     * Starts at the version that ALERT_REPORT_FROM_AUDIT_REPORT_VERSION supports;
     * forbidRuntimeAuditData and alertReportBasedOnAuditReportData both test against it.
     */
    private long version = EventVersion.ALERT_REPORT_FROM_AUDIT_REPORT_VERSION.getSupportedVersion();

    private EventMetadata eventMetadata;

    /**
     * Boxed so it can stay unset; isSuppressedNotifications reads null as false.
     */
    private Boolean suppressedNotifications;

    private Set<EventCorrelation> correlations = new HashSet<EventCorrelation>();

    private Set<EventSuppression> suppressions = new HashSet<EventSuppression>();

    private EventEmailMessage emailMessage;

    private String integrationUUID;

    private String flowTrace;

    private Long revisionId;

    private UUID orgUuid;

    private UUID updatedByUuid;

    /**
     * A new event is ACTIVE and dated now; create overrides the status, and it also overrides the
     * date when the message carries a creation time.
     */
    public EventImpl() {
        super();
        setStatus(EventStatus.ACTIVE);
        setCreationDate(new Date());
        setLogger(FormattedLogging.getLogger(EventImpl.class));
    }

    /**
     * Throws MessageElementException when the element's name is not the event element name, so
     * only matching elements reach the parsing below.
     */
    public static Event create(final Element message) throws MessageElementException {
        if (!isEventMessage(message)) {
            throw new MessageElementException(message.toString());
        }

        final EventImpl result = new EventImpl();
        // Replaces the ACTIVE status set by the constructor.
        result.setStatus(EventStatus.CREATE);
        final String externalID = message.getAttributeValue(ATTRIBUTE_EXTERNAL_ID);
        if (externalID != null) {
            result.setIncidentId(externalID);
        } else {
            // With no external id, the incident id is the event's own id turned into text.
            result.setIncidentId(String.valueOf(result.getId()));
        }
        populateEnhancedMessageId(result, message);
        result.setDomainName(message.getAttributeValue(ATTRIBUTE_DOMAIN));
        final String priority = message.getAttributeValue(ATTRIBUTE_PRIORITY);
        if (priority != null) {
            result.setPriority(Priority.valueOf(priority));
        }
        final String creationTime = message.getAttributeValue(ATTRIBUTE_CREATION_TIME);
        if (creationTime != null) {
            // No pattern is given, so parsing uses the default pattern for the current locale.
            final SimpleDateFormat format = new SimpleDateFormat();
            Date date;
            try {
                date = format.parse(creationTime);
            } catch (final ParseException e) {
                date = new Date(); // an unparseable creation time falls back to the current time
            }
            result.setCreationDate(date);
        }
        // Variables must be stored before the sender lookups below, which read them back by name.
        result.populateVariables(message);
        String sender = result.getVariable(VARIABLE_SENDER);
        // A missing or empty sender variable falls back to the agent client id; if both are empty,
        // the sender is left unchanged.
        if (sender == null || sender.length() == 0) {
            sender = result.getVariable(VARIABLE_AGENT_CLIENT_ID);
        }
        if (sender != null && sender.length() > 0) {
            result.setSender(sender);
        }
        return result;
    }

    /**
     * Sets the enhanced message id only when the STRINGS[0] child exists and its text parses as a
     * long; a missing child or non-numeric text leaves the id untouched.
     */
    private static void populateEnhancedMessageId(final Event result, final Element message) {
        final Element messageIdElement = message.getChild(STRINGS[0]);
        if (messageIdElement == null) {
            return;
        }
        final String idStr = messageIdElement.getValue();

        if (idStr == null) {
            return;
        }
        try {
            final long id = Long.parseLong(idStr);
            result.setEnhancedMessageId(id);
        } catch (final NumberFormatException nfe) {
            // do nothing
        }
    }

    public static Element createElement(final Element parent) {
        return parent.addContent(new Element(ELEMENT_EVENT));
    }

    protected void populateVariables(final Element message) {
        @SuppressWarnings("unchecked") final List<Element> children = message.getChildren();
        for (final Element child : children) {
            populateVariable(child);
        }
    }

    /**
     * An element with two or more children becomes a list, for example <a><v>1</v><v>2</v></a>
     * gives ["1","2"]; one child or none gives a string, so <a><v>1</v></a> gives "1" because
     * getValue returns all descendant text.
     */
    protected void populateVariable(final Element child) {
        if (child.getChildren().size() > 1) {
            populateListVariable(child);
        } else {
            populateStringVariable(child);
        }
    }

    private void populateListVariable(final Element child) {
        @SuppressWarnings("unchecked") final List<Element> children = child.getChildren();
        final List<String> values = new ArrayList<String>();
        for (final Element subChild : children) {
            values.add(subChild.getValue());
        }

        if (values.size() > 0) {
            getEventCommodity().addData(child.getName(), values);
        }
    }

    /**
     * Name and value are trimmed here, while the list path stores each child value as it is.
     */
    private void populateStringVariable(final Element child) {
        final String value = child.getValue().trim();
        getEventCommodity().addData(child.getName().trim(), value);
    }



    protected String getIdPrefix() {
        return STRINGS[16];
    }

    private static boolean isEventMessage(final Element message) {
        final String messageName = message.getName();
        return nameEquals(messageName);
    }

    /**
     * A null name counts as not matching rather than throwing.
     */
    private static boolean nameEquals(final String messageName) {
        return (messageName != null) && messageName.equals(ELEMENT_EVENT);
    }

    public Set<SourceNotification> getSourceNotifications() {
        if (sourceNotifications == null) {
            sourceNotifications = new HashSet<SourceNotification>();
        }
        return sourceNotifications;
    }

    /**
     * Returns a copy of the source notifications
     */
    public Set<SourceNotification> getCopySourceNotifications() {
        // The new set holds the same elements, so the loops that iterate it are not affected by
        // changes made to sourceNotifications meanwhile.
        final Set<SourceNotification> results = new HashSet<SourceNotification>();
        if (sourceNotifications != null) {
            for (SourceNotification sn : sourceNotifications) {
                results.add(sn);
            }
        }
        return results;
    }

    public long getCompanyId() {
        return companyId;
    }

    @Override
    public Set<EventCorrelation> getCorrelations() {
        return correlations;
    }

    @Override
    public void setCorrelations(final Set<EventCorrelation> correlations) {
        this.correlations = correlations;
    }

    @Override
    public void addCorrelation(final EventCorrelation correlation) {
        // Points the correlation back at this event before adding it, so both sides refer to each
        // other; addSuppression does the same for suppressions.
        correlation.setEvent(this);
        correlations.add(correlation);
    }

    @Override
    public Set<EventSuppression> getSuppressions() {
        return suppressions;
    }

    @Override
    public void setSuppressions(final Set<EventSuppression> suppressions) {
        this.suppressions = suppressions;
    }

    @Override
    public void addSuppression(final EventSuppression suppression) {
        suppression.setEvent(this);
        suppressions.add(suppression);
    }

    @Override
    public EventEmailMessage getEmailMessage() {
        return emailMessage;
    }

    @Override
    public void setEmailMessage(final EventEmailMessage emailMessage) {
        this.emailMessage = emailMessage;
    }

    @Override
    public String getIntegrationUUID() {
        return integrationUUID;
    }

    @Override
    public void setIntegrationUUID(final String integrationUuid) {
        this.integrationUUID = integrationUuid;
    }

    @Override
    public String getFlowTrace() {
        return flowTrace;
    }

    @Override
    public void setFlowTrace(final String flowTrace) {
        this.flowTrace = flowTrace;
    }

    @Override
    public Long getRevisionId() {
        return revisionId;
    }

    @Override
    public void setRevisionId(final Long revisionId) {
        this.revisionId = revisionId;
    }

    @Override
    public UUID getOrgUuid() {
        return orgUuid;
    }

    @Override
    public void setOrgUuid(final UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    @Override
    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(final UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }

    @Override
    public boolean isSuppressedNotifications() {
        return Boolean.TRUE.equals(suppressedNotifications);
    }

    @Override
    public void setSuppressedNotifications(final Boolean noNotifications) {
        this.suppressedNotifications = noNotifications;
    }

    @Override
    public long getOrgId() {
        // The organization id is the same value as the company id.
        return getCompanyId();
    }

    public void setCompanyId(final long companyId) {
        this.companyId = companyId;
    }

    public void setSourceNotifications(final Set<SourceNotification> sourceNotifications) {
        this.sourceNotifications = sourceNotifications;
    }


    /**
     * Does the same as addSourceNotification, creating the set first if needed.
     */
    public void addNotification(final SourceNotification notification) {
        getSourceNotifications().add(notification);
    }


    public void addSourceNotification(final SourceNotification notification) {
        getSourceNotifications().add(notification);

    }

    public Set<Subscription> getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new HashSet<Subscription>();
        }
        return subscriptions;
    }

    public void setSubscriptions(final Set<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public Iterator<Subscription> getSubscriptionIterator() {
        return getSubscriptions().iterator();
    }

    public void addSubscription(final Subscription subscription) {
        getSubscriptions().add(subscription);
    }



    /**
     * Calls the service once for each source notification, passing the same fingerprints and
     * false; after ensureValid, an event with no source notifications makes no calls.
     */
    public void delink(final List<String> fingerprints, final NodeComponentContext context,
                       final NotificationService notificationService) {
        ensureValid();

        for (SourceNotification sourceNotification : getCopySourceNotifications()) {

            notificationService.delink(getId(), sourceNotification.getId(), fingerprints, context, false);
        }
    }

    /**
     * Same loop as the overload above, but hands the service the response choice action in place
     * of the context.
     */
    public void delink(final List<String> fingerprints, final NodeComponentContext context,
                       final NotificationService notificationService, final ResponseChoiceAction responseChoiceAction) {
        ensureValid();

        for (SourceNotification sourceNotification : getCopySourceNotifications()) {

            notificationService.delink(getId(), sourceNotification.getId(), fingerprints, false, responseChoiceAction);
        }
    }

    /**
     * Sends one message listing every source notification id and the domain's organization name;
     * unlike delinkAllExcept, it posts even when that list is empty.
     */
    public void delinkAll(final NodeComponentContext context) {
        ensureValid();
        final Set<SourceNotification> sourceNotifications = getCopySourceNotifications();
        final List<Long> notificationIds = new ArrayList<Long>();

        for (SourceNotification sourceNotification : sourceNotifications) {
            notificationIds.add(sourceNotification.getId());
        }

        final DelinkNotificationsMessage message = new DelinkNotificationsMessage();
        message.setNotificationIds(notificationIds);
        // Needs a domain with an organization; the name is taken from the domain, not from the
        // companyName field.
        message.setCompanyName(getDomain().getOrganization().getName());
        // The message class is published on the context before the message itself is posted.
        context.publish(DelinkNotificationsMessage.class);
        context.post(message);
    }

    /**
     * ids lists notifications to keep. For example, with source notifications 1 and 2 and ids [2],
     * where 2 has children 5 and 6, the message lists 1, 5 and 6. Nothing is posted when every
     * notification and checked child is kept.
     */
    public void delinkAllExcept(final NodeComponentContext context, final List<Long> ids) {
        ensureValid();

        final Set<SourceNotification> sourceNotifications = getCopySourceNotifications();
        final List<Long> notificationIds = new ArrayList<Long>();

        for (SourceNotification sourceNotification : sourceNotifications) {
            if (!ids.contains(sourceNotification.getId())) {
                notificationIds.add(sourceNotification.getId());
            } else {
                // a kept notification may still have sub-notifications that need delinking
                addChildrenToDelinkList(ids, notificationIds, sourceNotification.getChildren());
            }
        }

        if (!notificationIds.isEmpty()) {
            final DelinkNotificationsMessage message = new DelinkNotificationsMessage();
            message.setNotificationIds(notificationIds);
            message.setCompanyName(getDomain().getOrganization().getName());
            context.publish(DelinkNotificationsMessage.class);
            context.post(message);
        }
    }

    @Override
    public DelinkNotificationsMessage getDelinkAllExceptMessage(final List<Long> exceptIds) {
        final List<Long> notificationIds = new ArrayList<Long>();

        for (SourceNotification sourceNotification : getCopySourceNotifications()) {
            if (!exceptIds.contains(sourceNotification.getId())) {
                notificationIds.add(sourceNotification.getId());
            } else {
                addChildrenToDelinkList(exceptIds, notificationIds, sourceNotification.getChildren());
            }
        }

        final DelinkNotificationsMessage message = new DelinkNotificationsMessage();
        message.setNotificationIds(notificationIds);
        message.setCompanyName(getDomain().getOrganization().getName());
        return message;
    }

    /**
     * Recursive method to add the children for given Set of {@link Notification}s to the delink list.
     */
    private void addChildrenToDelinkList(final List<Long> ids, final List<Long> notificationIds,
                                         final Set<Notification> notifications) {
        // A child missing from ids is listed without visiting its own children. A kept child is
        // searched further unless its category is LIVE, so kept LIVE notifications shield their
        // whole subtree.
        for (Notification notification : notifications) {
            if (!ids.contains(notification.getId())) {
                notificationIds.add(notification.getId());
            } else if (notification.getCategory() != NotificationCategory.LIVE) {
                // children of a kept notification are checked unless its category is LIVE
                addChildrenToDelinkList(ids, notificationIds, notification.getChildren());
            }
        }
    }

    /**
     * Reports delivery once per source notification, with the same fingerprints for each.
     */
    public void delivered(final List<String> fingerprints, final NodeComponentContext context,
                          final NotificationService notificationService) {
        ensureValid();

        for (SourceNotification sourceNotification : getCopySourceNotifications()) {

            notificationService.delivered(getId(), sourceNotification.getId(), fingerprints, context);
        }
    }

    /**
     * Sends one DeliverNotificationsMessage for all source notification ids, with the company name
     * taken from the domain's organization.
     */
    public void deliveredAll(final NodeComponentContext context) {
        ensureValid();
        final Set<SourceNotification> sourceNotifications = getCopySourceNotifications();
        final List<Long> notificationIds = new ArrayList<Long>();
        final List<Long> eventIds = new ArrayList<Long>();

        for (SourceNotification sourceNotification : sourceNotifications) {
            notificationIds.add(sourceNotification.getId());
            eventIds.add(sourceNotification.getEventId());
        }

        final DeliverNotificationsMessage message = new DeliverNotificationsMessage();
        message.setEventId(getId());
        // With exactly one source notification, that notification's event id replaces this event's
        // id. With zero or several, for example three, the message keeps getId().
        if (eventIds.size() == 1) {
            message.setEventId(eventIds.get(0));
        }
        message.setNotificationIds(notificationIds);
        message.setCompanyName(getDomain().getOrganization().getName());
        context.publish(DeliverNotificationsMessage.class);
        context.post(message);
    }



    /**
     * The domain and the creation date are the values handed to createEquatesList.
     */
    public List<Object> registerMyEquates() {
        return createEquatesList(new Object[]{getDomain(), getCreationDate()});
    }

    public void setNode(Node node) {

        this.node = node;
    }

    public Node getNode() {
        return this.node;
    }

    public String getIncidentId() {
        return incidentId;
    }

    public void setIncidentId(final String incidentId) {
        this.incidentId = incidentId;
    }

    /**
     * Created empty on first read, like the other lazy collections.
     */
    public Map<Long, String> getRecipientContexts() {
        if (recipientContexts == null) {
            recipientContexts = new HashMap<Long, String>();
        }
        return recipientContexts;
    }

    public void setRecipientContexts(final Map<Long, String> recipientContexts) {
        this.recipientContexts = recipientContexts;
    }

    /**
     * Built on first call and pointed back at this event. hasEventCommodity and several methods
     * here check the field directly so they do not create one.
     */
    public EventCommodity getEventCommodity() {
        if (eventCommodity == null) {
            eventCommodity = new EventCommodity();
            eventCommodity.setEvent(this);
        }
        return eventCommodity;
    }

    public boolean hasEventCommodity() {
        return (eventCommodity != null);
    }

    public VoiceMessage getVoiceMessage() {
        return voiceMessage;
    }

    public void setVoiceMessage(final VoiceMessage voiceMessage) {
        this.voiceMessage = voiceMessage;
    }

    public String getLastActionUser() {
        return lastActionUser;
    }

    public void setLastActionUser(final String lastActionUser) {
        // A null argument keeps the previous user rather than clearing it.
        if (lastActionUser != null) {
            this.lastActionUser = lastActionUser;
        }
    }

    /**
     * Returns true without checks when no commodity exists. Throws IllegalStateException when
     * there is no domain, since the predicates come from it.
     */
    public boolean finalValidateTokens(AuditService auditService) {
        if (eventCommodity == null) {
            return true;
        }
        if (getDomain() == null) {
            throw new IllegalStateException(STRINGS[2]);
        }
        final Date start = new Date();
        final Collection<CommodityField> tokens = eventCommodity.getData().values();
        // The && means pattern and list checks run only if every required predicate is present, so
        // a missing value saves only its missing-value audit events.
        boolean valid = checkRequiredPredicatesPresent(tokens, getDomain().getPredicates(), auditService)
                && performPredicateValidation(tokens, getDomain().getPredicates(), auditService);


        // The elapsed time is measured and logged only when debug logging is on.
        if (this.getLogger().isDebugEnabled()) {
            Date end = new Date();
            long duration = end.getTime() - start.getTime();
            logDebug(LogMessages.METHOD_DURATION, new Object[]{STRINGS[3],
                    getId(), duration});
        }

        return valid;
    }

    /**
     * Warns for every field whose longest value exceeds 4000 characters and returns false if any
     * does. It checks all fields and changes none of them.
     */
    public boolean checkMaxPredicateValueLength() {
        boolean valid = true;

        if (eventCommodity == null) {
            return valid;
        }

        final Collection<CommodityField> tokens = eventCommodity.getData().values();

        for (final CommodityField t : tokens) {
            if (t.getMaxValueLength() > 4000) {
                logWarn(LogMessages.EVENT_TOKEN_TRUNCATED, new Object[]{
                        getIncidentId(), t.getName(), t.getMaxValueLength(),
                        4000});
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Only predicates marked for value validation are checked. A predicate with no matching field,
     * or one that is neither list nor text, counts as valid. For example, three such predicates
     * with one failure return false.
     */
    boolean performPredicateValidation(final Collection<CommodityField> tokens,
                                       final Collection<Predicate> predicates, AuditService auditService) {
        // validate the predicates and count the invalid ones
        boolean valid = true;

        int nrInvalidPredicates = 0;

        final Map<String, CommodityField> tokenMap = new HashMap<String, CommodityField>();
        for (final CommodityField token : tokens) {
            // Names are lowercased so matching ignores case; two fields differing only in case
            // leave the later one in the map.
            tokenMap.put(token.getName().toLowerCase(), token);
        }

        for (final Predicate predicate : predicates) {
            if (predicate.isValidateValues()) {
                final CommodityField token = tokenMap.get(predicate.getName().toLowerCase());
                if (token != null) {
                    if (predicate.isListPredicate()) {
                        valid = performListPredicateValidation(predicate, token, auditService);
                    } else if (predicate.isTextPredicate()) {
                        valid = performTextPredicateValidation(predicate, token, auditService);
                    }
                }
                if (!valid) {
                    nrInvalidPredicates++;
                    // reset valid so we don't get short circuit
                    valid = true;
                }
            }
        }



        // Every predicate is checked so that each failure is logged and audited, and only then is
        // the overall result decided.
        valid = (nrInvalidPredicates == 0);
        return valid;
    }

    /**
     * Each field value not among the predicate's allowed values is logged and audited on its own,
     * so two bad values save two audit events.
     */
    private boolean performListPredicateValidation(final Predicate predicate, final CommodityField token, AuditService auditService) {
        boolean valid = true;
        // Validate List values for lists
        if (predicate.getValues() != null && predicate.getValues().size() > 0
                && (token.getValues() == null || token.getValues().size() == 0)) {
            // An empty or null value list fails when the predicate lists allowed values, and it
            // returns before any warning or audit is saved.
            valid = false;
            return valid;
        }
        for (final String value : token.getValues()) {
            if (!predicate.getValues().contains(value)) {
                logWarn(LogMessages.PREDICATE_FAILED_LIST_VALIDATION, new Object[]{predicate.getName(),
                        value});
                List<String> values = new ArrayList<String>();
                values.add(predicate.getName());
                values.add(value);
                auditService.saveOrUpdateAuditEvent(ProcessAuditEvent.createEventWithMessageList(this, AlarmPointAuditEventType.EVENT_INVALID_PREDICATE_FAILED_LIST_VALIDATION, values, this.getCompanyId()));
                valid = false;

            }
        }
        return valid;
    }

    /**
     * The whole value must match the predicate's expression, ignoring case; for example "ab+"
     * matches "ABB" but not "xabb".
     */
    private boolean performTextPredicateValidation(final Predicate predicate, final CommodityField token, AuditService auditService) {
        boolean valid;
        final String pattern = predicate.getValidateRegularExpression();
        final String value = token.getStringRepresentationOfValue();
        try {
            final Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            final Matcher m = p.matcher(value);
            valid = m.matches();
        } catch (final PatternSyntaxException pse) {
            getLogger().warn(pse);
            valid = false;
        }
        if (!valid) {
            logWarn(LogMessages.PREDICATE_FAILED_PATTERN_VALIDATION,
                    new Object[]{predicate.getName(), value});
            List<String> values = Arrays.asList(new String[]{predicate.getName(), value});
            auditService.saveOrUpdateAuditEvent(ProcessAuditEvent.createEventWithMessageList(this, AlarmPointAuditEventType.EVENT_INVALID_PREDICATE_FAILED_STRING_VALIDATION, values, this.getCompanyId()));
        }
        return valid;
    }

    /**
     * The following code validates mandatory values of an event instance
     *
     * @return boolean a flag that determines if an event instance is valid based on its mandatory parameter values
     */
    boolean checkRequiredPredicatesPresent(final Collection<CommodityField> tokens,
                                           final Collection<Predicate> predicates, AuditService auditService) {
        boolean valid;
        int nrInvalidPredicates = 0;

        // Names are compared ignoring case. Every missing required predicate is logged and
        // audited, and the loop does not stop at the first one.
        for (final Predicate predicate : predicates) {
            if (predicate.isRequired()) {
                boolean predicateFound = false;
                for (final CommodityField token : tokens) {
                    if (token.getName().equalsIgnoreCase(predicate.getName())) {
                        predicateFound = true;
                        break;
                    }
                }
                if (!predicateFound) {
                    logWarn(LogMessages.PREDICATE_FAILED_REQUIRED_VALIDATION, new Object[]{predicate.getName()});
                    nrInvalidPredicates++;
                    auditService.saveOrUpdateAuditEvent(ProcessAuditEvent.createEvent(this.getId(), AlarmPointAuditEventType.EVENT_INVALID_PREDICATE_MISSING, predicate.getName(), this.getCompanyId()));
                }
            }
        }
        valid = (nrInvalidPredicates == 0);
        return valid;
    }

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String extractCompanyName() {
        String extractCompanyName = null;
        // Returns null when no commodity exists instead of creating one just to read the company
        // value.
        if (eventCommodity != null) {
            extractCompanyName = getEventCommodity().getStringValue(COMPANY_KEY);
        }
        return extractCompanyName;
    }

    /**
     * Does nothing when no commodity has been built.
     */
    public void filterStringData() {
        if (eventCommodity != null) {
            eventCommodity.filterStringData();
        }
    }

    public Conference getConference() {
        return this.conference;
    }

    public void setConference(final Conference conference) {
        this.conference = conference;
    }

    public void setPriority(final Priority priority) {
        if (priority == null) {
            throw new IllegalArgumentException(STRINGS[19]);
        }
        this.priority = priority;
    }

    public Priority getPriority() {
        assert priority != null;
        return priority;
    }

    @Override
    public String toString() {
        return STRINGS[13] + getId() + STRINGS[14] + incidentId
                + '\'' + STRINGS[15] + companyId
                + STRINGS[10] + companyName + '\''
                + STRINGS[7] + lastActionUser + '\'' + STRINGS[12]
                + subscriptions + STRINGS[6] + sourceNotifications
                + STRINGS[9] + node + STRINGS[11]
                + recipientContexts + STRINGS[8] + voiceMessage + '}';
    }

    @Override
    public boolean isApplicationMessage() {
        // Compared ignoring case; a null domain name gives false.
        return (STRINGS[17]).equalsIgnoreCase(this.getDomainName());
    }

    /**
     * Returns "true" when a conference is set, otherwise "false".
     */
    public String getConferenceBridge() {
        return String.valueOf(isConferenceBridge());
    }

    public boolean isConferenceBridge() {
        return getConference() != null;
    }

    public boolean hasAttachments() {
        // Unlike the methods above, this goes through getEventCommodity and so creates an empty
        // commodity when none exists.
        return getEventCommodity().fieldExists(STRINGS[1]);
    }

    /**
     * A system message is an event whose template names a system message type.
     */
    @Override
    public boolean isSystemMessage() {
        return getSystemMessageType() != null;
    }

    /**
     * Device validation messages are application messages that no subscription matches.
     */
    @Override
    public boolean isRebValidationEvent() {
        return SystemMessageType.DEVICE_VALIDATION == getSystemMessageType();
    }

    /**
     * Scenarios are sent as enhanced messages.
     */
    @Override
    public boolean isLegacyScenario() {
        return isEnhancedMessage();
    }

    /**
     * The same conditions as the initiation activity update: an application message, not a dev message, with a
     * presentation whose completion targets are looked up.
     */
    @Override
    public boolean shouldCreateConclusionNotification() {
        return isApplicationMessage() && !isDevMessage() && getPresentationId() != null;
    }

    public boolean isDevMessage() {
        return getIncidentId().startsWith(STRINGS[18]);
    }

    public boolean isRebRecordingMessage() {
        // The domain name is compared with case sensitivity here. The boolean field is read, and
        // the commodity possibly created, only when the name matches.
        return (STRINGS[4]).equals(getDomainName()) && getEventCommodity().getBooleanValue(
                STRINGS[5]);
    }

    public Long getMessagePanelId() {
        return messagePanelId;
    }

    public void setMessagePanelId(final Long messagePanelId) {
        this.messagePanelId = messagePanelId;
    }

    public Date getTerminationDate() {
        return this.terminationDate;
    }

    public void setTerminationDate(final Date terminationDate) {
        this.terminationDate = terminationDate;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(final long version) {
        this.version = version;
    }

    public boolean forbidRuntimeAuditData() {
        // Both version checks delegate to EventVersion with the stored version.
        return EventVersion.FORBID_RUNTIME_AUDIT_DATA_VERSION.isVersionSupport(version);
    }

    public boolean alertReportBasedOnAuditReportData() {
        return EventVersion.ALERT_REPORT_FROM_AUDIT_REPORT_VERSION.isVersionSupport(version);
    }

    public Long getPresentationId() {
        return presentationId;
    }

    public void setPresentationId(final Long presentationtId) {
        this.presentationId = presentationtId;
    }

    @Override
    public Collection<Predicate> getRankedPredicates() {
        // Returns null, not an empty collection, when no domain is set.
        if (getDomain() == null) {
            return null;
        }
        return getDomain().getRankedPredicates();
    }

    /**
     * The static block below decodes these entries in place once the array exists, so any index
     * read after class initialization holds decoded text.
     */
    private static final String[] STRINGS = new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""};

    static {
        for (int i = 0; i < STRINGS.length; ++i) {
            STRINGS[i] = decode(STRINGS[i]);
        }
    }

    /**
     * Decodes a text stored XOR-ed with a repeating five value key.
     */
    private static String decode(final String encoded) {
        // Each character is XOR-ed with a key picked by its index mod 5. For example, index 7
        // gives 7 % 5 = 2, so the key is 50. Because XOR undoes itself, the same steps turn plain
        // text into stored text.
        final char[] chars = encoded.toCharArray();
        for (int charIndex = 0; charIndex < chars.length; ++charIndex) {
            final int modifier;
            switch (charIndex % 5) {
                case 0:
                    modifier = 20;
                    break;
                case 1:
                    modifier = 108;
                    break;
                case 2:
                    modifier = 50;
                    break;
                case 3:
                    modifier = 25;
                    break;
                default:
                    modifier = 124;
            }
            chars[charIndex] = (char) (chars[charIndex] ^ modifier);
        }
        // Interning returns the shared instance for equal text.
        return new String(chars).intern();
    }

    /**
     * Built on first call and pointed back at this event, so callers never see null.
     */
    @Override
    public EventMetadata getEventMetadata() {
        if (eventMetadata == null) {
            eventMetadata = new EventMetadata();
            eventMetadata.setEvent(this);
        }
        return eventMetadata;
    }

    public void setEventMetadata(EventMetadata eventMetadata) {
        this.eventMetadata = eventMetadata;
    }
}
