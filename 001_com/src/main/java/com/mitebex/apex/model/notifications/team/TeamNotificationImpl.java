/*
 * Runs one team's notification: it hands each incoming event to the current state object, and on
 * publish it creates a child notification for each notifiable team member and posts their ids in
 * batched PUBLISH messages. Before children are created, members are mapped to their
 * group-coverage and global replacements. Members picked for escalation go into two parallel
 * lists: escalationNotifications holds the notifications and escalationDelays holds their delays
 * in minutes. publish fills these lists first. Delayed ESCALATE events, carrying a resume position
 * in the "esc_idx" field, then drive escalateMemberNotifications through them step by step.
 */
package com.mitebex.apex.model.notifications.team;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.communication.messages.ProcessNotificationEventMessage;
import com.mitebex.apex.database.HibernateInitializationUtility;
import com.mitebex.apex.exceptions.AlarmPointCircularReferenceException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointUninitializedException;
import com.mitebex.apex.model.ContactableTeam;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.EscalationSchedule;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.NotifiableMemberInfo;
import com.mitebex.apex.model.NotifiableStatus;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamEscalationType;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.RecipientNotificationImpl;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.person.PersonAlert;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.ResponseChoiceAction;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable("teamNotification")
public class TeamNotificationImpl extends RecipientNotificationImpl implements TeamNotification {
    private static final long serialVersionUID = 1L;
    
    /**
     * Upper bound on the number of notification ids carried by one ProcessNotificationEventMessage
     * in generateProcessNotificationEventMessage.
     */
    private static final int NOTIFICATION_BATCH_SIZE = 32;
    /**
     * Default number of member notifications publish gathers before it hands them to
     * generateProcessNotificationEventMessage.
     */
    private static final int DEFAULT_RECIPIENT_BATCH_SIZE = 20;

    /**
     * Current state object; process passes every event to it, and getState throws when it is null.
     */
    private TeamNotificationState state;
    /**
     * Passed unchanged to every child notification the factory methods below create.
     */
    private boolean useEmergencyDevice;
    /**
     * Passed only to child team notifications, in createTeamNotification.
     */
    private CoverageTimeframe timeframe;

    /**
     * Parallel to escalationDelays: entry i of both lists belongs to the same escalated member,
     * because createNotificationForMember appends to the two lists together.
     */
    private List<RecipientNotification> escalationNotifications;
    /**
     * Delay in minutes before the matching escalation notification; null entries are logged and
     * treated as zero during escalation.
     */
    private List<Integer> escalationDelays;
    
    private boolean publishOnActivate = false;
    private boolean escalateOnActivate = false;
    
    /**
     * Threshold at which publish flushes its accumulated notifications into messages.
     */
    private int recipientBatchSize = DEFAULT_RECIPIENT_BATCH_SIZE;

    /**
     * Only read and written through its accessors here; escalateMemberNotifications keeps its
     * position in the "esc_idx" event field instead.
     */
    private int escalationIndex = 0;
    
    /**
     * A new team notification starts in CREATED, active, not yet attempted, and without the
     * emergency device.
     */
    public TeamNotificationImpl() {
        setState(TeamNotificationState.CREATED);
        setCategory(NotificationCategory.TEAM);
        setUseEmergencyDevice(false);
        setActive(true);
        setAttempted(false);
    }

    @Override
    public List<Integer> getEscalationDelays() {
        // Created lazily, so callers can always append to the returned list and the parallel lists
        // stay usable.
        if (escalationDelays == null) {
            escalationDelays = new ArrayList<Integer>();
        }
        return escalationDelays;
    }

    public void setEscalationDelays(List<Integer> escalationDelays) {
        this.escalationDelays = escalationDelays;
    }

    /**
     * True when at least one delay is non-null and positive; for example [0, null, 5] gives true
     * and [0, 0] gives false. A null list returns false without being created.
     */
    @Override
    public boolean isEscalated() {
        if (escalationDelays == null) {
            return false;
        }
        for (Integer delay : escalationDelays) {
            if (null != delay) {
                if (delay > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<RecipientNotification> getEscalationNotifications() {
        if (escalationNotifications == null) {
            escalationNotifications = new ArrayList<RecipientNotification>();
        }
        return escalationNotifications;
    }

    @Override
    public void setEscalationNotifications(List<RecipientNotification> escalationNotifications) {
        this.escalationNotifications = escalationNotifications;
    }

    @Override
    public CoverageTimeframe getTimeframe() {
        return this.timeframe;
    }

    @Override
    public void setTimeframe(CoverageTimeframe timeframe) {
        this.timeframe = timeframe;
    }

    @Override
    public SourceNotification getSourceNotification() {
        // The cast fails with ClassCastException if the parent's source notification is not a
        // SourceNotification.
        return (SourceNotification) super.getSourceNotification();
    }

    public TeamNotificationState getState() {
        // Unlike isActiveState and isCompleted, which read the field directly, this getter refuses
        // a null state.
        if (null == state) {
            throw new AlarmPointUninitializedException(logString(LogMessages.UNINI_STATE));
        }
        return state;
    }

    @Override
    public void setState(TeamNotificationState state) {
        this.state = state;
    }

    @Override
    public int getEscalationIndex() {
        return escalationIndex;
    }

    @Override
    public void setEscalationIndex(int index) {
        escalationIndex = index;
    }

    @Override
    public String getStatus() {
        return getState().getFormattedName();
    }

    @Override
    public Collection<RecipientAlert> getWorkerNotifications() {
        Collection<RecipientAlert> workerNotifications = new HashSet<RecipientAlert>();
        for (Notification notification : getChildren()) {
            if (notification.isPersonNotification()) {
                workerNotifications.addAll(((PersonAlert) notification).getWorkerNotifications());
            } else {
                workerNotifications.add((RecipientNotification) notification);
            }
        }

        return workerNotifications;
    }

    /**
     * Synchronized, so events for one team notification are handled one at a time, including the
     * state changes the handlers make.
     */
    @Override
    public synchronized void process(NotificationEvent event) {
        // For a deleted recipient, any incoming event is replaced by a DELINKED event aimed at
        // this notification. Once the state is already DELINKED, further events are ignored.
        if (getRecipient().getIsDeleted()) {
            if (getState() == TeamNotificationState.DELINKED) {
                return;
            }

            logWarn(LogMessages.RECIPIENT_DELETED_EVENT_IGNORED, getId(), event.getStatus());
            // The delink event copies the original context and company name, so the state handler
            // works in the same context as the event it replaces.
            NotificationEvent delinkEvent = new NotificationEventImpl();
            delinkEvent.setContext(event.getContext());
            delinkEvent.setOriginNotificationID(getId());
            delinkEvent.setTargetNotification(this);
            delinkEvent.setStatus(NotificationEventStatus.DELINKED);
            delinkEvent.setCompanyName(event.getCompanyName());
            event = delinkEvent;
        } else {
            logDebug(LogMessages.PROCESS_EVENT, getRecipient().getTargetName(), getId(), getState(), event.getStatus());
        }

        switch (event.getStatus()) {
            case PUBLISH:
                getState().processPublish(this, event);
                // Attempts are counted only for PUBLISH, and only after the state handler returns;
                // if the handler throws, the count is not raised.
                increaseAttemptsMade();
                break;
            case DELIVERY_FAILURE:
                getState().processDeliveryFailure(this, event);
                break;
            case RECEIVED_RESPONSE:
                getState().processReceivedResponse(this, event);
                break;
            case SUCCESSFUL_DELIVERY:
                getState().processSuccessfulDelivery(this, event);
                break;
            case CHECK_COVERAGE:
                getState().processCheckCoverage(this, event);
                break;
            case SUSPEND:
                getState().processSuspend(this, event);
                break;
            case RESUME:
                getState().processResume(this, event);
                break;
            case ESCALATE:
                getState().processEscalate(this, event);
                break;
            case DELIVERED:
                getState().processDelivered(this, event);
                break;
            case DELINKED:
                getState().processDelinked(this, event);
                break;
            case REQUEUE:
                getState().processRequeue(this, event);
                break;
            default:
                getState().processDefault(this, event);
                break;
        }
        logDebug(LogMessages.PROCESS_EVENT_COMPLETE);
    }

    /**
     * Populates initial escalation events.
     * It will be called when launching a new notification from source notification.
     *
     * @param escalations the escalation list to add to
     * @return true if escalation is required
     */
    private boolean populateEscalations(List<TeamEscalation> escalations) {
        // Called only from publish inside its TEAM branch, so the cast to Team holds there.
        // Without an override the team's own escalation list is copied; otherwise the override
        // string is parsed into intervals, each with type None. Example: delays 0, 0, 5 sum to 5,
        // so true is returned. All-zero delays still fill the list but return false.
        Team team = (Team) getTeam();

        int totalDelay = 0;
        if (StringUtility.isEmptyString(getSourceNotification().getEscalationOverride())) {
            for (TeamEscalation te : team.getEscalationList()) {
                escalations.add(new TeamEscalation(te.getDelay(), te.getType()));
                totalDelay += te.getDelay();

            }
        } else {
            EscalationSchedule escalationSchedule = new EscalationSchedule();
            escalationSchedule.setTimeIntervals(getSourceNotification().getEscalationOverride());
            
            for (int delay : escalationSchedule.getTimeIntervals()) {
                escalations.add(new TeamEscalation(Integer.valueOf(delay), TeamEscalationType.None));
                totalDelay += delay;
            }
        }

        return totalDelay > 0;
    }

    /*
     * Creates notifications for the team's members and posts them in batches.
     */
    @Override
    public Set<Notification> publish(NotificationEvent event) {
        // Flow: audit creation, resolve members with replacements, set up escalation for plain
        // teams, create one notification per member, post them in batches, audit an empty team,
        // and finally schedule the first delayed escalation if there is one.
        logDebug(LogMessages.PUBLISH);
        setFirstScheduled(new Date());

        NotificationAuditEvent creationAudit = NotificationAuditEvent
                .createEvent(this, AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED);
        creationAudit.setTrackPerformance(isTrackPerformance());
        getAuditService().saveOrUpdateAuditEvent(creationAudit);

        List<RecipientNotification> notifications = new ArrayList<RecipientNotification>();
        List<TeamEscalation> escalations = new ArrayList<TeamEscalation>();
        ContactableTeam group = getTeam();
        // Stays the none() escalator for categories other than TEAM; only plain teams build one
        // from their escalation list.
        NotificationEscalator notificationEscalator = NotificationEscalator.none();

        boolean isMemberNotifiedThroughBatch = false;

        // Replacement audits are enabled here, unlike in escalateNotification, which resolves the
        // same members again without auditing.
        List<GroupableRecipient> members = getActualReplacements(group.getNotifiableMembers(), true);

        if (group.getCategory() == RecipientCategory.TEAM) {

            Team team = (Team) group;
            boolean hasEscalations = populateEscalations(escalations);
            if (team.isRoundRobin()) {
                // Called before the member loop, so whatever it does to the members list is in
                // place when notifications are created in list order.
                event.getContext().getNotificationService().rotateEventBasedRoundRobinTeams(team, members);
            }
            notificationEscalator = new NotificationEscalator(hasEscalations, escalations);
        }

        // memberIndex is a position in the resolved member list, and the escalator uses it to look
        // up that member's escalation level, type and delay.
        for (int memberIndex = 0; memberIndex < members.size(); memberIndex++) {
            GroupableRecipient member = members.get(memberIndex);
            final boolean isMemberAbsent = isRecipientAbsent(member, event.getContext().getPersonService());
            final RecipientNotification notification = createNotificationForMember(event, memberIndex, member,
                    isMemberAbsent, notificationEscalator);
            if (null != notification) {
                notifications.add(notification);
            }

            // Example with the default size 20 and 45 created notifications: messages are built at
            // 20 and at 40, and the remaining 5 are posted after the loop.
            if (notifications.size() >= getRecipientBatchSize()) {
                if (generateProcessNotificationEventMessage(notifications, event)) {
                    isMemberNotifiedThroughBatch = true;
                }
                notifications.clear();
            }
        }

        // Taken before the final flush: it is true only when nothing is left over and no earlier
        // batch posted a message.
        final boolean hasNoNotification = notifications.isEmpty() && !isMemberNotifiedThroughBatch;

        if (notifications.size() > 0) {
            generateProcessNotificationEventMessage(notifications, event);
            notifications.clear();
        }

        if (hasNoNotification) {
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this,
                    AlarmPointAuditEventType.TEAM_NO_MEMBERS);
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }

        logDebug(LogMessages.PUBLISH_COMPLETE);

        // The first escalated index is a position in escalationNotifications, not in the member
        // list, so it reads the delay from the same position in escalationDelays. The service is
        // flushed before the ESCALATE event is offered, which is the same order
        // escalateMemberNotifications uses.
        if (notificationEscalator.getFirstEscalatedMemberIndex() > -1) {
            event.getContext().getNotificationService().flush();
            int delay = getEscalationDelays().get(notificationEscalator.getFirstEscalatedMemberIndex());
            addEscalatedEvent(delay, event, notificationEscalator.getFirstEscalatedMemberIndex());
        }

        // Always returns null; callers get no set of created notifications back.
        return null;
    }

    /**
     * Search group to person coverage replacement linked list and return the first member that do not possess a replacement this
     * does not do anything to find the global replacement of this team member.
     */
    Person traverseGroupCoverageReplacements(Person target, Map<Person, Person> groupCoverageReplacementMap) {
        // Starts the walk with an empty visited set. Example: with A→B and B→C in the map, A
        // resolves to C. With A→B and B→A, A resolves to A, the first person met again.
        return traverseGroupCoverageReplacements(target, groupCoverageReplacementMap, new HashSet<Person>());
    }

    /**
     * Recursive step; stops at a person already visited or without a replacement.
     */
    Person traverseGroupCoverageReplacements(Person target, Map<Person, Person> groupCoverageReplacementMap,
            Set<Person> visitedPersons) {

        // A person met a second time ends the walk, so a cycle in the map cannot recurse forever.
        if (visitedPersons.contains(target)) {
            return target;
        }

        visitedPersons.add(target);

        // A person with no entry in the map is the end of the chain and is returned.
        Person replacementPerson = groupCoverageReplacementMap.get(target);
        if (null == replacementPerson) {
            return target;
        }

        return traverseGroupCoverageReplacements(replacementPerson, groupCoverageReplacementMap, visitedPersons);
    }

    /**
     * Works in two passes. The first maps each person member to its group-coverage replacement
     * when the ids differ. The second keeps non-person members as they are. For each person it
     * takes the group replacement, then that person's first actual recipient at the current time,
     * and then follows the group map. Example: A is covered by B, B's global replacement is C, and
     * the map holds C→D, so D is used. Output order follows input order.
     */
    List<GroupableRecipient> getActualReplacements(List<NotifiableMemberInfo> notifiableMemberInfoList,
            boolean enableAuditLog) {
        /* Maps each person member to the member replacing them through group coverage. */
        Map<Person, Person> groupCoverageReplacementMap = new HashMap<Person, Person>();
        for (NotifiableMemberInfo notifiableMemberInfo : notifiableMemberInfoList) {

            GroupableRecipient originalRecipient = notifiableMemberInfo.getTarget();

            if (originalRecipient.getCategory() != RecipientCategory.PERSON) {
                continue;
            }

            final GroupableRecipient groupCoverageReplacementElseSelf = notifiableMemberInfo.getReplacementElseSelf();

            if (originalRecipient.getId() != groupCoverageReplacementElseSelf.getId()) {
                groupCoverageReplacementMap.put((Person) originalRecipient,
                        (Person) groupCoverageReplacementElseSelf);
            }
        }

        // One timestamp is used for all members, so every global replacement is resolved against
        // the same instant.
        final Date now = Date.from(Instant.now());
        final List<GroupableRecipient> intendedRecipients = new LinkedList<GroupableRecipient>();
        for (NotifiableMemberInfo notifiableMemberInfo : notifiableMemberInfoList) {

            final GroupableRecipient originalRecipient = notifiableMemberInfo.getTarget();

            if (originalRecipient.getCategory() != RecipientCategory.PERSON) {
                intendedRecipients.add(originalRecipient);
                continue;
            }

            final GroupableRecipient groupCoverageReplacementElseSelf = notifiableMemberInfo.getReplacementElseSelf();

            Person globalAndGroupCoverageReplacementPersonElseSelf;
            Person groupCoverageReplacementPersonElseSelf = (Person) groupCoverageReplacementElseSelf;

            // Resolve global coverage replacements, then follow group coverage replacements
            try {

                // Takes the first element of the actual recipients at now as the global
                // replacement, or the person themself.
                Person globalReplacementPersonElseSelf = (Person) groupCoverageReplacementPersonElseSelf
                        .getActualRecipients(now, new HashSet<>()).iterator().next();
                globalAndGroupCoverageReplacementPersonElseSelf = traverseGroupCoverageReplacements(
                        globalReplacementPersonElseSelf, groupCoverageReplacementMap);

                intendedRecipients.add(globalAndGroupCoverageReplacementPersonElseSelf);

                // The audit is written only when enabled and when the final recipient differs from
                // the original member; a member who resolves to themself leaves no trace.
                if (enableAuditLog
                        && originalRecipient.getId() != globalAndGroupCoverageReplacementPersonElseSelf.getId()) {

                    Set<GroupableRecipient> replacementSet = new HashSet<GroupableRecipient>();
                    replacementSet.add(globalAndGroupCoverageReplacementPersonElseSelf);

                    auditReplacementLog(originalRecipient.getId(), replacementSet);
                }

            } catch (AlarmPointCircularReferenceException ex) {
                // A member whose replacement chain is circular is left out of the result
                // altogether; the audit event names the group-coverage replacement, not the
                // original member.
                if (enableAuditLog) {
                    NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this,
                            AlarmPointAuditEventType.REPLACEMENT_CIRCULAR_REFERENCE);
                    auditEvent.setRecipientId(groupCoverageReplacementPersonElseSelf.getId());
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                }

                logWarn(LogMessages.REPLACEMENT_CIRCULAR_REFERENCE,
                        groupCoverageReplacementPersonElseSelf.getNotificationTargetName());

            }

        }
        return intendedRecipients;
    }

    boolean isRecipientAbsent(final Recipient recipient, final PersonService personService) {
        // Only persons can be absent. The id of the nearest GROUP ancestor, which can be null, is
        // passed as the group scope of the absence check.
        return recipient.getCategory() == RecipientCategory.PERSON
                ? personService.isPersonAbsent(Long.valueOf(recipient.getId()), Instant.now(),
                        findGroupId(getParentRecipientNotification()))
                : false;
    }

    /**
     * Returns true if at least one message was posted. Escalation notifications are posted only at
     * level 0; later levels are left for escalateMemberNotifications to publish. A call that holds
     * only such later-level entries posts nothing and returns false.
     */
    private boolean generateProcessNotificationEventMessage(List<RecipientNotification> notifications,
            NotificationEvent event) {

        // Ids are collected in a HashSet, so duplicates collapse and the order inside a message is
        // not kept.
        Set<Long> targetNotificationIds = new HashSet<Long>();
        boolean notifiedMembers = false;

        for (RecipientNotification notification : notifications) {
            if (!getEscalationNotifications().contains(notification)) {
                targetNotificationIds.add(notification.getId());
            } else {
                // Escalation notifications at level 0 go into the first batch.
                if (notification.getEscalationLevel() == 0) {
                    targetNotificationIds.add(notification.getId());
                }
            }

            // Checked after each notification. Example: 70 ids become messages of 32, 32 and then
            // 6 after the loop. With the default recipientBatchSize of 20, publish never passes
            // more than 20 at a time, so this split occurs only when the batch size is set above
            // 32.
            if (targetNotificationIds.size() >= NOTIFICATION_BATCH_SIZE) {
                notifiedMembers = true;
                ProcessNotificationEventMessage processEventMessage = new ProcessNotificationEventMessage();
                processEventMessage.getTargetNotificationIds().addAll(targetNotificationIds);
                processEventMessage.setEventId(getEventId());
                processEventMessage.setOriginNotificationId(getId());
                processEventMessage.setStatus(NotificationEventStatus.PUBLISH);
                processEventMessage.setCompanyName(notification.getEvent().getDomain().getOrganization().getName());
                // Marked for immediate posting, unlike the ESCALATE events that addEscalatedEvent
                // queues with a future target date.
                processEventMessage.setIsImmediatePost(true);
                event.getContext().post(processEventMessage);
                targetNotificationIds.clear();
            }
        }
        if (!targetNotificationIds.isEmpty()) {
            notifiedMembers = true;
            ProcessNotificationEventMessage processEventMessage = new ProcessNotificationEventMessage();
            processEventMessage.getTargetNotificationIds().addAll(targetNotificationIds);
            processEventMessage.setEventId(getEventId());
            processEventMessage.setOriginNotificationId(getId());
            processEventMessage.setStatus(NotificationEventStatus.PUBLISH);
            processEventMessage.setIsImmediatePost(true);
            event.getContext().post(processEventMessage);
        }
        return notifiedMembers;
    }

    @Override
    public boolean isUseEmergencyDevice() {
        return this.useEmergencyDevice;
    }

    @Override
    public void setUseEmergencyDevice(boolean useEmergencyDevice) {
        this.useEmergencyDevice = useEmergencyDevice;
    }
    
    /**
     * Queues an ESCALATE event for this notification, with index stored under "esc_idx" so
     * escalateMemberNotifications resumes from that position.
     */
    void addEscalatedEvent(int delayInMin, NotificationEvent event, int index) {
        NotificationEventContext context = event.getContext(); 
        NotificationEvent sEvent = new NotificationEventImpl();
        sEvent.setOriginNotificationID(getId());
        sEvent.setTargetNotification(this);
        sEvent.setContext(context);
        sEvent.setStatus(NotificationEventStatus.ESCALATE);
        sEvent.setCompanyName(event.getCompanyName());
        sEvent.setCustomField("esc_idx", index);

        // The cast to long comes before the multiplication so large minute values do not overflow
        // int; for example, 5 minutes gives 300000 ms.
        long eventDelay = ((long) delayInMin) * 60 * 1000;

        sEvent.setTargetDate(new Date(System.currentTimeMillis() + eventDelay));
        context.offer(sEvent);
    }

    private RecipientNotification createNotificationForMember(final NotificationEvent event, final int memberIndex,
            final GroupableRecipient member, final boolean isAbsent, final NotificationEscalator notificationEscalator) {
        // Returns null for excluded members and for members that createNotification yields no
        // notification for; publish skips those nulls.
        final NotifiableStatus status = member.getNotifiableStatus();

        // A member is excluded if they are absent or if their status is anything other than
        // NOTIFIABLE.
        final boolean isExcluded = isAbsent || !NotifiableStatus.NOTIFIABLE.equals(status);
        // Updated before the exclusion check, so the escalator's context covers every member,
        // skipped ones included.
        notificationEscalator.updateEscalationContext(memberIndex, member, isExcluded);

        RecipientNotification recipientNotification = null;

        if (!isExcluded) {
            recipientNotification = createNotification(event, member);
            if (recipientNotification != null) {
                int delay = 0;
                recipientNotification.setEscalationType(TeamEscalationType.None);

                // Only members the escalator selects join the escalation lists; the others keep
                // type None and delay 0.
                if (notificationEscalator.teamEscalate(memberIndex, member)) {
                    recipientNotification
                            .setEscalationLevel(notificationEscalator.getProcessedTeamEscalateLevelAt(memberIndex));
                    recipientNotification
                            .setEscalationType(notificationEscalator.getProcessedTeamEscalationTypeAt(memberIndex));

                    delay = notificationEscalator.getProcessedTeamEscalateDelayAt(memberIndex);

                    // The list size before the add is the index this entry gets. Example: with two
                    // earlier entries, both at delay 0, and this one at delay 5, the index 2 is
                    // recorded, and publish later schedules ESCALATE in 5 minutes with esc_idx 2.
                    if (delay > 0 && notificationEscalator.getFirstEscalatedMemberIndex() == -1) {
                        notificationEscalator.setFirstEscalatedMemberIndex(getEscalationNotifications().size());
                    }

                    // Both lists are appended together, which keeps entry i of each tied to the
                    // same member.
                    getEscalationNotifications().add(recipientNotification);
                    getEscalationDelays().add(delay);
                }

                getAuditService().logAudit(
                        "TEAM_NOTIFY_RECIPIENT_PLAN. " + recipientNotification.getRecipientName()
                                + "  will be notified after a " + delay + "-minute delay. " + buildDescriptionString());

                logDebug(LogMessages.CREATED_NOTIFICATION, recipientNotification);
            }
        } else {
            // Excluded members are audited against this notification, except an absent NOTIFIABLE
            // member, whose audit hangs on a freshly created child. In every excluded case the
            // returned value stays null, so the member enters neither a batch nor the escalation
            // lists.
            Notification sourceNotification = this;
            AlarmPointAuditEventType auditEventType = null;
            switch (status) {
                case NOTIFIABLE:
                    if (isAbsent) {
                        sourceNotification = this.createNotification(event, member);
                        /* NOTE: The notification for absent recipient will be created but then, literally, not scheduled */
                        auditEventType = AlarmPointAuditEventType.ABSENT_RECIPIENT;
                    }
                    break;
                case INACTIVE_ORGANIZATION:
                    auditEventType = AlarmPointAuditEventType.SOURCE_NOTIFICATION_COMPANY_INACTIVE;
                    break;
                case INACTIVE_RECIPIENT:
                    auditEventType = AlarmPointAuditEventType.TEAM_RECIPIENT_INACTIVE;
                    break;
                case INACTIVE_SITE:
                    auditEventType = AlarmPointAuditEventType.INACTIVE_SITE;
                    break;
                case EMPTY_CHILDREN:
                    auditEventType = AlarmPointAuditEventType.TEAM_RECIPIENT_INCOMPLETE;
                    break;
                // Other statuses produce no audit event.
                default:
                    break;
            }

            if (auditEventType != null) {
                NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(sourceNotification,
                        auditEventType, member.getTargetName());
                auditEvent.setRecipientId(member.getId());
                getAuditService().saveOrUpdateAuditEvent(auditEvent);
            }
        }
        return recipientNotification;
    }

    private RecipientNotification createNotification(NotificationEvent event, Recipient member) {
        RecipientNotification notification = null;
        // TEAM and DYNAMIC_TEAM members both get a team notification. WEB_SERVICE_USER members get
        // none and only an audit event, and any other category throws, which ends publish.
        if (member.getCategory() == RecipientCategory.GROUP) {
            notification = createGroupNotification(event, member);
        } else if (member.getCategory() == RecipientCategory.TEAM) {
            notification = createTeamNotification(event, member);
        } else if (member.getCategory() == RecipientCategory.DYNAMIC_TEAM) {
            notification = createTeamNotification(event, member);
        } else if (member.getCategory() == RecipientCategory.PERSON) {
            notification = createPersonNotification(event, member);
        } else if (member.getCategory() == RecipientCategory.DEVICE) {
            notification = createDeviceNotification(event, member);
        } else if (member.getCategory() == RecipientCategory.WEB_SERVICE_USER) {
            logWarn(LogMessages.INVALID_WEB_SERVICE_TYPE, member.getDisplayName(), member.getId());
            AlarmPointAuditEventType apAuditEventType = AlarmPointAuditEventType.TEAM_MEMBER_INVALID_TYPE;
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this, apAuditEventType);
            auditEvent.setRecipientId(member.getId());
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
        } else {
            throw new AlarmPointInvalidDataException(
                    logString(LogMessages.INVALID_TYPE, member.getDisplayName(), Long.valueOf(member.getId())));
        }
        return notification;
    }

    private GroupNotification createGroupNotification(NotificationEvent event, Recipient member) {
        // The child is created with the same source notification, escalation flag, duplicate flag
        // and emergency-device flag as this team.
        NotificationEventContext context = event.getContext();
        return context.getNotificationFactory().createGroupNotification(member, this, getSourceNotification(),
                isEscalated(), isAllowDuplicated(), this.isUseEmergencyDevice());
    }
    
    private TeamNotification createTeamNotification(NotificationEvent event, Recipient member) {
        NotificationEventContext context = event.getContext();
        return context.getNotificationFactory().createTeamNotification(member, this, getSourceNotification(),
                this.timeframe, isEscalated(), isAllowDuplicated(), this.isUseEmergencyDevice());
    }
    
    private PersonNotification createPersonNotification(NotificationEvent event, Recipient member) {
        NotificationEventContext context = event.getContext();
        // The device argument is null here; only createDeviceNotification passes a device.
        PersonNotification personNotification = context.getNotificationFactory().createPersonNotification(member, this,
                getSourceNotification(), null, isEscalated(), isAllowDuplicated(), this.isUseEmergencyDevice());
        Person person = (Person) member;
        if (person.getReplacement() != null) {
            personNotification.setReplacement(person);
        }
        return personNotification;
    }
    
    private PersonNotification createDeviceNotification(NotificationEvent event, Recipient member) {
        NotificationEventContext context = event.getContext();
        // A device member is notified through a person notification for its owner, with the device
        // passed to the factory alongside.
        Device device = (Device) member;
        Person deviceOwner = device.getOwner();
        PersonNotification personNotification = context.getNotificationFactory().createPersonNotification(deviceOwner, this,
                getSourceNotification(), device, isEscalated(), isAllowDuplicated(), this.isUseEmergencyDevice());
        if (deviceOwner.getReplacement() != null) {
            personNotification.setReplacement(deviceOwner.getReplacement());
        }
        return personNotification;
    }

    @Override
    public boolean isActiveState() {
        // Six suspended or inactive states count as inactive. Every other state, and a null state,
        // counts as active, because the field is read directly rather than through getState.
        return state != TeamNotificationState.SUSPENDED && state != TeamNotificationState.CREATED_SUSPEND
                && state != TeamNotificationState.CREATED_INACTIVE_SUSPEND && state != TeamNotificationState.CREATED_INACTIVE
                && state != TeamNotificationState.INACTIVE && state != TeamNotificationState.INACTIVE_SUSPEND;
    }

    @Override
    public boolean isCompleted() {
        // Reads the field directly, so a null state gives false instead of the exception getState
        // throws.
        return state == TeamNotificationState.DELINKED;
    }

    @Override
    public void escalateMemberNotifications(NotificationEvent event) {
        // Without esc_idx, entries are consumed from the head of both lists; with it, the lists
        // stay intact and the walk resumes at that position.
        Integer lastEscalationIndex = event.getCustomFieldAsInteger("esc_idx");
        List<RecipientNotification> previousEscalatedNotifications = getEscalationNotifications();

        logDebug(LogMessages.ESCALATION_BEGIN, lastEscalationIndex, previousEscalatedNotifications.size(),
                getEscalationDelays().size());

        int escalationDelay = 0;

        int index = 0;

        // Holds the last notification actually escalated; it anchors the summary audit written at
        // the end.
        RecipientNotification lastEscalatedAuditEvent = null;

        if (lastEscalationIndex == null) {
            /*
             * Escalate notifications from the head of the list until the next one has a positive delay.
             */
            while (true) {
                // Head mode example: delays [0, 0, 7, 3]. The first two entries are removed and
                // escalated, because the next delay after the first is 0. The next delay is then
                // 7, so the loop stops with [7, 3] left, and an ESCALATE event is scheduled for 7
                // minutes later.
                if (previousEscalatedNotifications.size() > 0 && getEscalationDelays().size() > 0) {
                    RecipientNotification rn = previousEscalatedNotifications.remove(0);
                    getEscalationDelays().remove(0);

                    // escalateNotification returns null when it does not escalate, and Optional
                    // keeps the previous value in that case.
                    lastEscalatedAuditEvent = Optional.ofNullable(escalateNotification(rn, event))
                            .orElse(lastEscalatedAuditEvent);

                    if (getEscalationDelays().size() > 0) {
                        Integer delayInte = getEscalationDelays().get(0);
                        if (delayInte != null) {
                            escalationDelay = delayInte.intValue();
                        } else {
                            logError(LogMessages.ESCALATION_NULL_DELAY);
                            escalationDelay = 0;
                        }

                        // A zero, negative or null next delay means the next entry is escalated in
                        // the same pass.
                        if (escalationDelay <= 0) {
                            index++;
                            escalationDelay = 0;
                            continue;
                        }
                    }
                } else {
                    escalationDelay = 0;
                }

                break;
            }

            if (previousEscalatedNotifications.size() > 0 && getEscalationDelays().size() > 0) {
                logDebug(LogMessages.ESCALATION_END_CONTINUED, escalationDelay, index);

                // Flushed before the next ESCALATE event is offered, as publish does.
                event.getContext().getNotificationService().flush();

                // schedule the next escalation step
                addEscalatedEvent(escalationDelay, event, index);
            } else {
                logDebug(LogMessages.ESCALATION_END_FINISHED);
            }
        } else {
            /*
             * Resume from the stored index; the lists are kept and only the index advances.
             */
            index = lastEscalationIndex;

            escalationDelay = 0;
            escalationStep: while (true) {
                if (index < previousEscalatedNotifications.size() && index < getEscalationDelays().size()) {
                    // The index is advanced before the checks, so the skip below moves on to the
                    // next entry.
                    RecipientNotification rn = previousEscalatedNotifications.get(index++);

                    // skip notifications that are already delinked because escalated
                    if (rn.isTerminated() && rn.getDelinkReason() == ResponseChoiceAction.ESCALATE) {
                        continue;
                    }

                    // Entries terminated for any reason other than an escalate response are not
                    // escalated, but the delay after them still decides whether the walk
                    // continues.
                    if (!rn.isTerminated()) {
                        if (ancestorWasTerminatedBeforeEscalationStarted()) {
                            // an ancestor was delinked before escalation began: stop escalating the rest
                            index = previousEscalatedNotifications.size();
                            break escalationStep;
                        }

                        lastEscalatedAuditEvent = Optional.ofNullable(escalateNotification(rn, event))
                                .orElse(lastEscalatedAuditEvent);
                    }

                    if (index < getEscalationDelays().size()) {
                        Integer delayInte = getEscalationDelays().get(index);
                        if (delayInte != null) {
                            escalationDelay = delayInte.intValue();
                        } else {
                            logError(LogMessages.ESCALATION_NULL_DELAY);
                            escalationDelay = 0;
                        }

                        if (escalationDelay <= 0) {
                            escalationDelay = 0;
                            continue;
                        }
                    }
                }
                // Reached when the lists run out or a positive delay is found; only the second
                // case leaves the index inside the lists.
                break;
            }

            if (index < previousEscalatedNotifications.size() && index < getEscalationDelays().size()) {
                logDebug(LogMessages.ESCALATION_END_CONTINUED, escalationDelay, index);

                event.getContext().getNotificationService().flush();

                // schedule the next escalation step
                addEscalatedEvent(escalationDelay, event, index);
            } else {
                logDebug(LogMessages.ESCALATION_END_FINISHED);

                // Clearing both lists happens only here, once the walk has passed the last entry.
                previousEscalatedNotifications.clear();
                getEscalationDelays().clear();
            }
        }

        // No summary is written if nothing was escalated in this call; the acting person comes
        // from the event's "by_recipient" field.
        if (lastEscalatedAuditEvent != null) {
            NotificationAuditEvent summaryEvent = NotificationAuditEvent.createEvent(lastEscalatedAuditEvent,
                    AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATED_COMPLETE);
            summaryEvent.setPersonId(event.getCustomFieldAsLong("by_recipient"));
            summaryEvent.setRecipientId(getRecipientId());
            getAuditService().saveOrUpdateAuditEvent(summaryEvent);
        }
    }

    /**
     * Resolves the team's current members again, without replacement audits, on every call. An
     * absent target is audited and not escalated. A target still among the candidates, by equals,
     * has its escalation marked and a PUBLISH event processed on it at once. Any other target is
     * audited as removed. Exceptions are logged and swallowed, and null is returned, so the
     * escalation loop carries on.
     */
    RecipientNotification escalateNotification(RecipientNotification rn, NotificationEvent event) {
        if (rn == null) {
            logError(LogMessages.ESCALATION_NULL_RECIPIENT_NOTIFICAION);
            return null;
        }

        RecipientNotification escalatedNotification = null;

        try {

            final List<GroupableRecipient> recipientCandidates = getActualReplacements(getTeam().getNotifiableMembers(), false);
            NotificationAuditEvent auditEvent;
            final Recipient recipientTarget = rn.getIntendedRecipient();

            if (isRecipientAbsent(recipientTarget, event.getContext().getPersonService())) {
                auditEvent = NotificationAuditEvent.createEvent(rn, AlarmPointAuditEventType.ABSENT_RECIPIENT,
                        recipientTarget.getTargetName());
                // The absent-recipient audit carries the member's id, while the other two outcomes
                // carry the team recipient's id.
                auditEvent.setRecipientId(recipientTarget.getId());
            } else if (recipientCandidates.contains(recipientTarget)) {
                auditEvent = NotificationAuditEvent.createEvent(rn, AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATED);
                auditEvent.setRecipientId(getRecipientId());

                // The escalation type is recorded on the child before its PUBLISH event is
                // processed.
                rn.processEscalationOccurred(rn.getEscalationType());
                rn.process(createPublishChildEvent(rn, event));

                escalatedNotification = rn;
            } else {
                auditEvent = NotificationAuditEvent.createEvent(rn, AlarmPointAuditEventType.TEAM_MEMBER_REMOVED,
                        recipientTarget.getTargetName());
                auditEvent.setRecipientId(getRecipientId());
            }

            getAuditService().saveOrUpdateAuditEvent(auditEvent);
        } catch (Exception ex) {
            logError(LogMessages.ESCALATION_EXCEPTION, ex);
        }

        return escalatedNotification;
    }

    /**
     * Returns true if the parent or grandparent notification has already been delinked.
     */
    @VisibleForTesting
    boolean ancestorWasTerminatedBeforeEscalationStarted() {
        // Looks only two levels up; a terminated parent is reported ahead of a terminated
        // grandparent.
        Notification parent = getParent();
        Notification grandparent = (parent == null) ? null : getParent().getParent();
        if (parent != null && parent.isTerminated()) {
            getLogger().info(String.format(
                    "Will not ESCALATE TEAM notification: parent %s notification %d is already delinked.",
                    parent.getCategory().getName(), parent.getId()));
            return true;

        } else if (grandparent != null && grandparent.isTerminated()) {
            getLogger().info(String.format(
                    "Will not ESCALATE TEAM notification: grandparent %s notification %d is already delinked.",
                    grandparent.getCategory().getName(), grandparent.getId()));
            return true;
        }

        return false;
    }

    private NotificationEvent createPublishChildEvent(Notification notification, NotificationEvent event) {
        NotificationEvent sEvent = new NotificationEventImpl();
        sEvent.setOriginNotificationID(getId());
        sEvent.setTargetNotification(notification);
        sEvent.setContext(event.getContext());
        sEvent.setStatus(NotificationEventStatus.PUBLISH);
        // The target date is the current time, and escalateNotification processes this event
        // directly rather than queueing it.
        sEvent.setTargetDate(new Date(System.currentTimeMillis()));
        sEvent.setCompanyName(event.getCompanyName());
        return sEvent;
    }

    @Override
    public boolean isEscalateOnActivate() {
        return escalateOnActivate;
    }

    @Override
    public void setEscalateOnActivate(boolean escalateOnActivate) {
        this.escalateOnActivate = escalateOnActivate;
    }

    @Override
    public boolean isPublishOnActivate() {
        return publishOnActivate;
    }

    @Override
    public void setPublishOnActivate(boolean publishOnActivate) {
        this.publishOnActivate = publishOnActivate;
    }

    @Override
    public Recipient getIntendedRecipient() {
        // Returns the team recipient as stored; no replacement is resolved for the team itself.
        return getRecipient();
    }

    public ContactableTeam getTeam() {
        // The unproxied recipient is stored back, so later getRecipient calls see the initialized
        // object before the cast to ContactableTeam.
        setRecipient(HibernateInitializationUtility.initializeAndUnproxy(getRecipient()));
        return (ContactableTeam) getRecipient();
    }

    @Override
    public boolean isTerminated() {
        // Goes through getState, so it throws on a null state, whereas isCompleted returns false.
        return getState() == TeamNotificationState.DELINKED;
    }

    @Override
    public void terminate() {
        // Only the state changes; children and escalation lists are left as they are.
        setState(TeamNotificationState.DELINKED);
    }

    private int getRecipientBatchSize() {
        return recipientBatchSize;
    }

    public void setRecipientBatchSize(int recipientBatchSize) {
        this.recipientBatchSize = recipientBatchSize;
    }

    /**
     * Joins the replacements' display names with ", " and drops the trailing separator. Example:
     * replacements X and Y give "X, Y", in HashSet order. An empty set gives an empty message.
     */
    protected void auditReplacementLog(long memberId, Set<GroupableRecipient> replacements) {

        NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this,
                AlarmPointAuditEventType.REPLACEMENT);
        auditEvent.setRecipientId(memberId);

        StringBuilder sb = new StringBuilder();
        for (GroupableRecipient replacement : replacements) {
            sb.append(replacement.getReplacementDisplayName());
            sb.append(", ");
        }
        String auditMsg = sb.toString();

        if (auditMsg.endsWith(", ")) {
            auditMsg = sb.substring(0, sb.length() - 2);
        }
        auditEvent.setAuditMessage(auditMsg);

        getAuditService().saveOrUpdateAuditEvent(auditEvent);
    }

    /**
     * Walks up the recipient notification hierarchy and returns the recipient id of the nearest GROUP notification,
     * or null if there is none.
     */
    private Long findGroupId(final RecipientNotification recipientNotification) {

        // Recurses up the parent chain; reaching the top without a GROUP notification yields null,
        // which isRecipientAbsent passes on as the group id.
        if (recipientNotification == null) {
            return null;
        }

        if (recipientNotification.getCategory() == NotificationCategory.GROUP) {
            return recipientNotification.getRecipientId();
        }

        return findGroupId(recipientNotification.getParentRecipientNotification());
    }

}
