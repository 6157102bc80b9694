/*
 * Acts as the root notification for a group, spawning one team notification per qualifying
 * coverage timeframe. process runs under the object's lock and hands each event to the handler for
 * its status on the current GroupNotificationState, swapping in a DELINKED event when the group
 * has been deleted. publish walks the group's schedules, creates team notifications for notifiable
 * teams that are active now or become active before the source notification's end date, and queues
 * CHECK_COVERAGE events on the event context. Every skipped team is audited. publish then
 * generates voice and browser content and saves one creation audit.
 */
package com.mitebex.apex.model.notifications.group;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.exceptions.AlarmPointUninitializedException;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamType;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationFactory;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.RecipientNotificationImpl;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.notifications.team.TeamNotificationState;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * This is 'root' notification for the group. 
 *
 */
@Configurable("groupNotification")
public class GroupNotificationImpl extends RecipientNotificationImpl implements GroupNotification {

    /**
     * Offset in seconds for optimistic team rotation.
     */
    private static final int DELAY_OFFSET = 10;

    private static final long serialVersionUID = 1L;

    /**
     * Starts as CREATED in the constructor. getState throws if it is null, whereas isActiveState
     * and isCompleted read the field directly and do not throw.
     */
    private GroupNotificationState state;
    /**
     * During publish this is copied from the group only when the group's flag is true, then passed
     * to every team notification created.
     */
    private boolean useEmergencyDevice;
    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private boolean publishOnActivate = false;

    /**
     * One shared instance, used only to turn the browser content's choices into XML for the
     * creation audit.
     */
    private static final XStream XSTREAM = new XStream(new PureJavaReflectionProvider());

    /**
     * Creates Notification.
     */
    public GroupNotificationImpl() {
        // These defaults make a new object usable at once: getState does not throw, and
        // isActiveState is true.
        setState(GroupNotificationState.CREATED);
        setCategory(NotificationCategory.GROUP);
        setUseEmergencyDevice(false);
        setActive(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Group getGroup() {
        // The recipient may be a Hibernate proxy that cannot be cast to Group. Unwrapping loads
        // the real entity and stores it back, so later calls skip this step.
        if (getRecipient() instanceof HibernateProxy) {
            LazyInitializer initializer = ((HibernateProxy) getRecipient()).getHibernateLazyInitializer();
            Group group = (Group) initializer.getImplementation();
            setRecipient(group);
        }
        return (Group) getRecipient();
    }

    /**
     * {@inheritDoc}
     */
    public Collection<RecipientAlert> getWorkerNotifications() {
        // A HashSet collapses worker alerts reached through more than one team. Every child is
        // cast to TeamNotification, so any other child type throws ClassCastException. With no
        // children, the result is an empty set.
        Collection<RecipientAlert> workerNotifications = new HashSet<RecipientAlert>();
        for (Notification notification : getChildren()) {
            TeamNotification teamNotification = (TeamNotification) notification;
            workerNotifications.addAll(teamNotification.getWorkerNotifications());
        }
        return workerNotifications;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SourceNotification getSourceNotification() {
        return super.getSourceNotification();
    }

    /**
     * Set the current state of this notification.
     *
     * @param state the current state of this notification.
     */
    public void setState(final GroupNotificationState state) {
        this.state = state;
    }

    /**
     * Gets the current state of this notification.
     *
     * @return the current state of this notification.
     */
    public GroupNotificationState getState() {
        // Failing fast here means process, getStatus and isTerminated throw rather than act on a
        // missing state.
        if (null == state) {
            throw new AlarmPointUninitializedException(logString(LogMessages.UNINI_STATE));
        }
        return state;
    }

    /**
     * Return the status of this notification.
     *
     * @return the status of this notification.
     */
    public String getStatus() {
        // Throws like getState if no state is set.
        return getState().getFormattedName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void process(NotificationEvent event) {


        // Once the group is deleted, an already DELINKED notification ignores further events.
        // Otherwise the incoming event is replaced by a DELINKED event that keeps its context and
        // company name, so the switch below sends it to processDelinked.
        if (getGroup().getIsDeleted()) {
            if (getState() == GroupNotificationState.DELINKED) {
                return;
            }
            logWarn(LogMessages.RECIPIENT_DELETED_EVENT_IGNORED, getId(), event.getStatus());
            NotificationEvent delinkEvent = new NotificationEventImpl();
            delinkEvent.setContext(event.getContext());
            delinkEvent.setOriginNotificationID(this.getId());
            delinkEvent.setTargetNotification(this);
            delinkEvent.setStatus(NotificationEventStatus.DELINKED);
            delinkEvent.setCompanyName(event.getCompanyName());
            event = delinkEvent;
        } else {
            logDebug(LogMessages.PROCESS_EVENT, getRecipient().getTargetName(), getId(), getState(), event.getStatus());
        }

        // Each status is delegated to the current state object with this notification, so the
        // behaviour for an event depends on the state this notification is in.
        switch (event.getStatus()) {
            // initial notification publishing
            case PUBLISH:
                getState().processPublish(this, event);
                // Counted only after processPublish returns normally, so a publish handler that
                // throws does not add an attempt.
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
            case SUSPEND:
                getState().processSuspend(this, event);
                break;
            case RESUME:
                getState().processResume(this, event);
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
                // Any status not listed above, such as CHECK_COVERAGE, goes to processDefault.
                getState().processDefault(this, event);
        }
        // Not reached on the early return for a deleted, delinked group, or when a handler throws.
        logDebug(LogMessages.PROCESS_EVENT_COMPLETE);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Notification> publish(final NotificationEvent event) {
        logDebug(LogMessages.PUBLISH);

        // Reset to the current time on every publish call.
        setFirstScheduled(new Date());

        // retrieve the group
        Group g = getGroup();
        Set<Notification> notifications = new HashSet<Notification>();
        // Only a true flag is copied, so a group without the flag never clears a flag already set
        // on this notification.
        if (g.isUseEmergencyDevice()) {
            setUseEmergencyDevice(g.isUseEmergencyDevice());
        }

        // A group without team members is audited, but the schedule loop still runs.
        if (!g.hasTeamMembers()) {
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.GROUP_NOTIFY_NO_TEAM);
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }

        for (CoverageTimeframe timeframe : g.getSchedules()) {
            if (timeframe.hasWorkerTeam()) {
                Team team = timeframe.getWorkerTeam();
                // A timeframe that ended at or before the source's creation time is skipped. For
                // example, an end of 09:00 with creation at 09:00 fails the after test.
                if (timeframe.getEndDate() != null && !timeframe.getEndDate().after(getSourceNotification().getCreationDate())) {
                    NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.GROUP_NOTIFY_NO_ACTIVE_TEAM);
                    auditEvent.setRecipientId(team.getId());
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                    continue;
                }
                // Only NOTIFIABLE teams get a notification; the inactive and empty cases record an
                // audit with the team's id. Any status not listed does nothing.
                switch (team.getNotifiableStatus()) {
                    case NOTIFIABLE:
                        TeamNotification teamNotification = createTeamNotification(event, timeframe, team, isUseEmergencyDevice());
                        // createTeamNotification returns null when the timeframe is neither active
                        // now nor starts before the notification period ends.
                        if (teamNotification != null) {
                            notifications.add(teamNotification);
                        }

                        break;
                    case INACTIVE_ORGANIZATION:
                        NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this,
                                AlarmPointAuditEventType.SOURCE_NOTIFICATION_COMPANY_INACTIVE);
                        auditEvent.setRecipientId(team.getId());
                        getAuditService().saveOrUpdateAuditEvent(auditEvent);
                        break;
                    case INACTIVE_RECIPIENT:
                        auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.INACTIVE_RECIPIENT);
                        auditEvent.setRecipientId(team.getId());
                        getAuditService().saveOrUpdateAuditEvent(auditEvent);
                        break;
                    case INACTIVE_SITE:
                        auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.INACTIVE_SITE);
                        auditEvent.setRecipientId(team.getId());
                        getAuditService().saveOrUpdateAuditEvent(auditEvent);
                        break;
                    case EMPTY_CHILDREN:
                        auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.GROUP_NOTIFY_NO_ACTIVE_TEAM);
                        auditEvent.setRecipientId(team.getId());
                        getAuditService().saveOrUpdateAuditEvent(auditEvent);
                        break;
                }
            } else {
                // A schedule with no worker team is logged and audited without a recipient id.
                logWarn(LogMessages.NO_TEAM, timeframe.getId());
                NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.GROUP_NOTIFY_NO_TEAM_FOR_SCHEDULE);
                getAuditService().saveOrUpdateAuditEvent(auditEvent);
            }
        }
        
        // Generate content for voice and browser devices
        populateDeviceContent(event.getContext());
        
        // Saving one audit for the whole group
        NotificationAuditEvent creationAudit = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED);
        creationAudit.setTrackPerformance(isTrackPerformance());
        // Null when populateDeviceContent stored no browser content; the creation audit is then
        // saved without content or actions.
        NotificationCommodity content = getBrowserContent();
        if (content != null) {
            creationAudit.setNotificationContent(content.getBody());
            // Copying the choices into an ArrayList fixes the serialized form to that of an
            // ArrayList, whatever collection type the content returns.
            creationAudit.setNotificationActions(XSTREAM.toXML(new ArrayList<String>(content.getStringListValue("choices"))));
        }
        getAuditService().saveOrUpdateAuditEvent(creationAudit);
        
        
        logDebug(LogMessages.PUBLISH_COMPLETE);

        // Holds only the team notifications created by this call, and is empty if none qualified.
        return notifications;
    }

    /**
     * Creates the notification for a team whose timeframe is active now or
     * becomes active before the end of the notification period, and schedules
     * the coverage check for it.
     *
     * @param event        the publishing event
     * @param timeframe    the coverage timeframe of the team
     * @param team         the team to notify
     * @param useEmergency whether the emergency device is used
     *
     * @return the team notification, or <CODE>null</CODE> if none was created
     */
    private TeamNotification createTeamNotification(NotificationEvent event, CoverageTimeframe timeframe, Team team, boolean useEmergency) {
        // The same instant is used for the active test and for computing when coverage ends or
        // starts.
        Date checkTime = new Date();
        NotificationEventContext context = event.getContext();
        NotificationFactory notificationFactory = context.getNotificationFactory();
        TeamNotification teamNotification = null;
        if (timeframe.isActive(checkTime)) {
            // The factory links the team notification to this group and the source, and passes on
            // the escalation, duplicate and emergency flags.
            teamNotification = notificationFactory.createTeamNotification(team, this, getSourceNotification(), timeframe, isEscalated(), isAllowDuplicated(), useEmergency);
            teamNotification.setTimeframe(timeframe);
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.GROUP_NOTIFY_RECIPIENT, team.getSubTargetName());
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
            Date endOfPeriod = getSourceNotification().getNotificationEndDate();
            Date endOfTimeframe = timeframe.getOutOfCoverageTime(checkTime, endOfPeriod);
            Date inCoverageDate = timeframe.getNextActiveTimeframe(new Date());
            // A coverage check is scheduled only if the timeframe ends before the notification
            // period does. If the end is null or not earlier, no check is queued.
            if (endOfTimeframe != null && endOfTimeframe.before(endOfPeriod)) {
                NotificationEvent sEvent = new NotificationEventImpl();
                // Here the origin is this group's id; in the inactive branch below it is the team
                // notification's id.
                sEvent.setOriginNotificationID(getId());
                sEvent.setTargetNotification(teamNotification);
                sEvent.setContext(context);
                sEvent.setStatus(NotificationEventStatus.CHECK_COVERAGE);
                sEvent.setInCoverageDate(inCoverageDate);
                sEvent.setCompanyName(event.getCompanyName());
                // The check fires one second after coverage ends: an end of 17:00:00 targets
                // 17:00:01.
                sEvent.setTargetDate(new Date(endOfTimeframe.getTime() + TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)));
                context.offer(sEvent);
            }
        } else {
            Date endOfPeriod = getSourceNotification().getNotificationEndDate();
            String auditString = team.getSubTargetName();
            Date startOfTimeframe = timeframe.getInCoverageTime(checkTime, endOfPeriod);
            // An inactive timeframe yields a notification only if coverage starts before the
            // period ends; otherwise null is returned.
            if (startOfTimeframe != null && startOfTimeframe.before(endOfPeriod)) {
                teamNotification = notificationFactory.createTeamNotification(team, this, getSourceNotification(), timeframe, isEscalated(), isAllowDuplicated(), useEmergency);
                teamNotification.setTimeframe(timeframe);

                // This sets the group's own target date, so each qualifying inactive team
                // overwrites it. After publish, it holds the start of the last such timeframe in
                // schedule order.
                setTargetDate(startOfTimeframe);
                // The audit text is the team's sub-target name followed by "|" and the coverage
                // start in epoch milliseconds.
                auditString += "|" + startOfTimeframe.getTime();
                // Marked inactive so it waits for the CHECK_COVERAGE event rather than acting at
                // once.
                teamNotification.setState(TeamNotificationState.CREATED_INACTIVE);
                NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this,
                        AlarmPointAuditEventType.SOURCE_NOTIFICATION_RECIPIENT_NOT_AVAILABLE, auditString);
                getAuditService().saveOrUpdateAuditEvent(auditEvent);
                NotificationEvent sEvent = new NotificationEventImpl();
                sEvent.setOriginNotificationID(teamNotification.getId());
                sEvent.setTargetNotification(teamNotification);
                sEvent.setContext(context);
                sEvent.setStatus(NotificationEventStatus.CHECK_COVERAGE);
                sEvent.setCompanyName(event.getCompanyName());
                sEvent.setTargetDate(
                        new Date(getInCoverageTargetDate(team, startOfTimeframe).getTime() + TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)));
                context.offer(sEvent);
            }
        }
        return teamNotification;

    }

    /**
     *
     * For coverage based rotation and time based round robin teams, moves the
     * target date to at least {@link #DELAY_OFFSET} seconds past the minute so
     * the rotation works with the spawned timeframes.
     *
     *
     * @param team             the team being notified
     * @param startOfTimeframe the start of the team's coverage
     *
     * @return the target date for the coverage check
     */
    private Date getInCoverageTargetDate(Team team, Date startOfTimeframe) {
        // Only the two rotation team types are adjusted; every other type returns the start
        // unchanged.
        if (team.getType() == TeamType.COVERAGE_BASED_ROTATION || team.getType() == TeamType.TIME_BASED_ROUND_ROBIN) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startOfTimeframe);
            // Only seconds below ten are raised; 08:00:25 stays as it is. Minutes, hours and
            // milliseconds are never changed.
            if (calendar.get(Calendar.SECOND) < DELAY_OFFSET) {
                calendar.set(Calendar.SECOND, DELAY_OFFSET);
            }
            startOfTimeframe = calendar.getTime();
        }
        return startOfTimeframe;
    }

    /**
     * Generates the voice and browser content of this notification.
     */
    private void populateDeviceContent(NotificationEventContext ncontext) {
        // Generated content is put into the map returned here.
        Map<DeviceType, NotificationCommodity> content = getDeviceContent();
        SourceNotification source = getSourceNotification();
        // Content is generated only when the source event is an application message or the source
        // has a presentation script; otherwise nothing is stored.
        if (! source.getEvent().isApplicationMessage() && source.getPresentationScript() == null) {
            return;
        }
        
        NotificationCommodity voiceContent = generateDeviceContent(ncontext, getRecipient(),DeviceType.VOICE);
        // Each device type is stored only when generation returned content, so a missing voice
        // result leaves the browser step unaffected.
        if (voiceContent != null) {
            content.put(DeviceType.VOICE, voiceContent);
        }
        NotificationCommodity webContent = generateDeviceContent(ncontext, getRecipient(),DeviceType.BROWSER);
        if (webContent != null) {
            content.put(DeviceType.BROWSER, webContent);
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    public boolean isUseEmergencyDevice() {
        return useEmergencyDevice;
    }

    /**
     * {@inheritDoc}
     */
    public void setUseEmergencyDevice(boolean useEmergencyDevice) {
        this.useEmergencyDevice = useEmergencyDevice;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isActiveState() {
        // Both suspended states count as inactive. A null state counts as active because the field
        // is read without getState.
        return (state != GroupNotificationState.SUSPENDED && state != GroupNotificationState.CREATED_SUSPEND);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCompleted() {
        // Reads the field directly, so a null state yields false instead of an exception.
        return state == GroupNotificationState.DELINKED;
    }

    @Override
    public boolean isPublishOnActivate() {
        return publishOnActivate;
    }

    @Override
    public void setPublishOnActivate(boolean publishOnActivate) {
        this.publishOnActivate = publishOnActivate;
    }

    /**
     * Returns the stored recipient without going through getGroup, so it may still be a Hibernate
     * proxy.
     */
    @Override
    public Recipient getIntendedRecipient() {
        return getRecipient();
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isTerminated() {
        // Same test as isCompleted, but through getState, so a null state throws here.
        return getState() == GroupNotificationState.DELINKED;
    }

    /** {@inheritDoc} */
    @Override
    public void terminate() {
        // Sets DELINKED directly, bypassing the state's processDelinked handler, so no event is
        // sent and no audit is written here.
        setState(GroupNotificationState.DELINKED);
    }
}
