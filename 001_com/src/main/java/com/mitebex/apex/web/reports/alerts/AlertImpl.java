/*
 * Shared base for alerts built from a list of notification audit events. The first audit event
 * supplies the notification, parent and event ids. The creation date and the is*Notification
 * checks scan the whole list for a matching audit type. The related Event, the child alerts and
 * the full audit trail are fetched lazily through PastAlertReportingService, so
 * setPastAlertReportingService must be called before those getters are used. Subclasses use the
 * protected find and load helpers to read events of a given type.
 */
package com.mitebex.apex.web.reports.alerts;

import com.google.common.base.MoreObjects;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.web.services.AlertReportingService;
import com.mitebex.apex.web.services.PastAlertReportingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.util.CollectionUtils;

public abstract class AlertImpl extends AlarmPointObject implements Alert, Comparable<AlertImpl>
{
    /**
     * Template placeholders that getSafeMessageContent swaps for readable labels before message
     * text is shown.
     */
    public static final String FIRST_NAME_REPLACE_TOKEN = "${person.firstName}";
    public static final String LAST_NAME_REPLACE_TOKEN = "${person.lastName}";

    private List<NotificationAuditEvent> auditEvents;
    private Event event;
    /**
     * Both services are transient, so Java serialization skips them and they must be set again on
     * a deserialized alert.
     */
    private transient AlertReportingService alertReportingService;
    private transient PastAlertReportingService pastAlertReportingService;

    /**
     * The event may be null; getEvent then loads it on demand by event id.
     */
    public AlertImpl( Event event, NotificationAuditEvent auditEvent )
    {
        this.event = event;
        getAuditEvents().add( auditEvent );
        if ( auditEvent == null )
        {
            throw new AlarmPointInvalidDataException( "Audit event is null. Cannot create an alert." );
        }
    }

    /**
     * The given events are copied into this alert's own list; an empty list is rejected with
     * AlarmPointInvalidDataException.
     */
    public AlertImpl( Event event, List<NotificationAuditEvent> auditEvents )
    {
        this.event = event;
        getAuditEvents().addAll( auditEvents );
        if ( auditEvents == null || auditEvents.isEmpty() )
        {
            throw new AlarmPointInvalidDataException( "Cannot create an alert without an audit event." );
        }
    }

    /**
     * Ids come from the first audit event only, so the list order fixed at construction matters;
     * getParentId and getEventId follow the same rule.
     */
    @Override
    public long getId()
    {
        return this.auditEvents.get( 0 ).getNotificationId();
    }

    @Override
    public long getParentId()
    {
        return this.auditEvents.get( 0 ).getParentNotificationId();
    }

    /**
     * Returns the timestamp of the first *_NOTIFICATION_CREATED event in list order, whatever the
     * alert's own category, or null if the list holds none.
     */
    @Override
    public Date getCreationDate()
    {
        for ( NotificationAuditEvent anEvent : auditEvents )
        {
            AlarmPointAuditEventType thisType = anEvent.getApAuditEventType();
            if ( thisType.equals( AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED )
                || thisType.equals( AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED )
                || thisType.equals( AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED )
                || thisType.equals( AlarmPointAuditEventType.DEVICE_NOTIFICATION_CREATED ) )
            {
                return anEvent.getTimestamp();
            }
        }
        return null;
    }

    @Override
    public long getEventId()
    {
        return this.auditEvents.get( 0 ).getEventId();
    }

    @Override
    public Event getEvent()
    {
        if ( this.event == null )
        {
            // Loaded once from the past-alert service by event id and then cached, which requires
            // that service to have been set.
            this.event = this.pastAlertReportingService.getEvent( getEventId() );
        }
        return this.event;
    }

    @Override
    public String getCompanyName()
    {
        return ( getEvent().getCompanyName() );
    }

    @Override
    public boolean isGroupNotification()
    {
        return auditTypeExist( AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED );
    }

    @Override
    public boolean isPersonNotification()
    {
        return auditTypeExist( AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED );
    }

    @Override
    public boolean isTeamNotification()
    {
        return auditTypeExist( AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED );
    }

    @Override
    public boolean isDeviceNotification()
    {
        return auditTypeExist( AlarmPointAuditEventType.DEVICE_NOTIFICATION_CREATED );
    }

    @Override
    public Collection<Alert> getChildAlerts()
    {
        return this.pastAlertReportingService.getChildren( this.auditEvents.get( 0 ).getNotificationId() );
    }

    @Override
    public Collection<Alert> getChildAlertsWithSubscriptions()
    {
        // Returns an empty immutable list when there are no audit events, so get(0) below is never
        // reached on an empty list and the service is not called.
        if ( CollectionUtils.isEmpty( this.auditEvents ) )
        {
            return Collections.emptyList();
        }
        NotificationAuditEvent auditEvent = this.auditEvents.get( 0 );
        return this.pastAlertReportingService.getChildrenWithSubscriptions( auditEvent.getNotificationId(),
            auditEvent.getRecipientId(), auditEvent.getEventId() );
    }

    /**
     * Orders by creation date, oldest first; when either date is null or both are equal, it falls
     * back to the difference of the ids narrowed to int. Example: equal dates with ids 7 and 5
     * give 2, so this alert sorts after the other.
     */
    @Override
    public int compareTo( AlertImpl o )
    {
        Date a = this.getCreationDate();
        Date b = o.getCreationDate();
        int result = 0;
        if ( a != null && b != null )
        {
            result = a.compareTo( b );
        }
        if ( result == 0 )
        {
            return new Long( this.getId() - o.getId() ).intValue();
        }
        return result;
    }

    /**
     * Creates the list on first use so the constructors and helpers can always add to it.
     */
    public List<NotificationAuditEvent> getAuditEvents()
    {
        if ( this.auditEvents == null )
        {
            this.auditEvents = new ArrayList<>();
        }
        return this.auditEvents;
    }

    protected boolean auditTypeExist( AlarmPointAuditEventType targetType )
    {
        for ( NotificationAuditEvent auditEvent : getAuditEvents() )
        {
            if ( auditEvent.getApAuditEventType().equals( targetType ) )
            {
                return true;
            }
        }
        return false;
    }

    protected List<NotificationAuditEvent> findAllEventsForAuditType( AlarmPointAuditEventType targetType )
    {
        List<NotificationAuditEvent> result = new ArrayList<NotificationAuditEvent>();
        for ( NotificationAuditEvent auditEvent : getAuditEvents() )
        {
            if ( auditEvent.getApAuditEventType().equals( targetType ) )
            {
                result.add( auditEvent );
            }
        }
        return result;
    }

    /**
     * Falls back to the first event when no event of the given type exists; an empty list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    protected NotificationAuditEvent findEventForAuditTypeOrFirstEvent( AlarmPointAuditEventType targetType )
    {
        for ( NotificationAuditEvent auditEvent : getAuditEvents() )
        {
            if ( auditEvent.getApAuditEventType().equals( targetType ) )
            {
                return auditEvent;
            }
        }
        return getAuditEvents().get( 0 );
    }

    // Fetches the full audit trail when only the creation event is known
    protected void loadAllAuditEvents( AlarmPointAuditEventType checkType )
    {
        // Because && binds tighter than ||, the fetch runs when the list is empty or holds exactly
        // one event of checkType; fetched events are appended after the existing ones, so the
        // creation event stays first.
        if ( getAuditEvents().isEmpty() || getAuditEvents().size() == 1
            && getAuditEvents().get( 0 ).getApAuditEventType().equals( checkType ) )
        {
            getAuditEvents().addAll( getPastAlertReportingService().getAllAuditEvents( getId() ) );
        }
    }

    /**
     * Null content becomes an empty string. Example: "Hi ${person.firstName} ${x}" becomes "Hi
     * [First Name] {x}". The name tokens must be replaced before the generic "${" step, which
     * would otherwise turn them into {person.firstName}.
     */
    protected String getSafeMessageContent( String content )
    {
        return content == null ? "" : content.replace( FIRST_NAME_REPLACE_TOKEN, "[First Name]" )
            .replace( LAST_NAME_REPLACE_TOKEN, "[Last Name]" ).replace( "${", "{" );
    }

    public AlertReportingService getAlertReportingService()
    {
        return this.alertReportingService;
    }

    public void setAlertReportingService( AlertReportingService alertReportingService )
    {
        this.alertReportingService = alertReportingService;
    }

    public PastAlertReportingService getPastAlertReportingService()
    {
        return this.pastAlertReportingService;
    }

    public void setPastAlertReportingService( PastAlertReportingService pastAlertReportingService )
    {
        this.pastAlertReportingService = pastAlertReportingService;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper( this ).add( "auditEvents", this.auditEvents ).add( "event", this.event )
                .add( "alertReportingService", this.alertReportingService )
                .add( "pastAlertReportingService", this.pastAlertReportingService ).toString();
    }

}
