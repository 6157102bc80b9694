/*
 * Holds the settings from which events are made on a timed basis: who owns the template, a cron
 * expression with its timing and recurrence details, conference bridge data, and a linked schedule
 * record. Apart from two accessors, every member is a plain getter or setter with no checks, so
 * each object field starts null and stays null until it is set. The commodity and metadata
 * accessors build their objects on first use and point them back at this template, so callers
 * always get a non-null object tied to it.
 */
package com.mitebex.apex.model.event;

import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.ScheduleFrequency;
import com.quabelor.gwt.group.shared.RecurrenceType;

import java.util.Date;

/**
 * This class has the necessary information to create events on a timed basis.
 */
public class EventTemplateImpl extends AbstractEventImpl implements EventTemplate {

    private static final long serialVersionUID = -2118173275537393706L;

    private String name;
    private Person owner;

    private String cronExpression;
    private Date lastFireTime;
    private Integer scheduleOccurrences;
    private ScheduleFrequency scheduleFrequency;
    /**
     * Boxed, so it is null until set; a caller that unboxes the result of isConferenceBridge()
     * before any set call gets a NullPointerException.
     */
    private Boolean isConferenceBridge;
    private Long conferenceId;
    private Date startTime;
    private Date endTime;
    private RecurrenceType recurrenceType;
    /**
     * Only holds the reference; setSchedule does not call setEventTemplate on the schedule, so
     * linking the schedule back to this template is the caller's job.
     */
    private EventTemplateSchedule schedule;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String theName) {
        name = theName;
    }

    @Override
    public Person getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Person theOwner) {
        owner = theOwner;
    }

    @Override
    public EventCommodity getEventCommodity() {
        // The eventCommodity field is not declared in this class. It is created lazily on the
        // first call and reused after that. The back-reference lets the commodity reach this
        // template, so a second call returns the same object, not a fresh one.
        if (eventCommodity == null) {
            eventCommodity = new EventCommodity();
            eventCommodity.setEventTemplate(this);
        }
        return eventCommodity;
    }

    @Override
    public String getCronExpression() {
        return this.cronExpression;
    }

    @Override
    public void setCronExpression(final String cronExpression) {
        this.cronExpression = cronExpression;
    }

    @Override
    public Date getLastFireTime() {
        return this.lastFireTime;
    }

    @Override
    public void setLastFireTime(final Date lastFireTime) {
        this.lastFireTime = lastFireTime;
    }

    @Override
    public Integer getScheduleOccurrences() {
        return this.scheduleOccurrences;
    }

    @Override
    public void setScheduleOccurrences(final Integer scheduleOccurrences) {
        this.scheduleOccurrences = scheduleOccurrences;
    }

    @Override
    public ScheduleFrequency getScheduleFrequency() {
        return this.scheduleFrequency;
    }

    @Override
    public void setScheduleFrequency(final ScheduleFrequency scheduleFrequency) {
        this.scheduleFrequency = scheduleFrequency;
    }

    @Override
    public EventMetadata getEventMetadata() {
        // Uses the same lazy pattern as getEventCommodity: the first call creates the metadata and
        // links it to this template, and later calls return that same instance.
        if (eventMetadata == null) {
            eventMetadata = new EventMetadata();
            eventMetadata.setEventTemplate(this);
        }
        return eventMetadata;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return EventTemplateImpl.class;
    }

    @Override
    public Boolean isConferenceBridge() {
        return this.isConferenceBridge;
    }

    @Override
    public void setConferenceBridge(Boolean conferenceBridge) {
        this.isConferenceBridge = conferenceBridge;
    }

    @Override
    public Long getConferenceId() {
        return this.conferenceId;
    }

    @Override
    public void setConferenceId(Long conferenceId) {
        this.conferenceId = conferenceId;
    }

    @Override
    public Date getStartTime() {
        return this.startTime;
    }

    @Override
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public Date getEndTime() {
        return this.endTime;
    }

    @Override
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public RecurrenceType getRecurrenceType() {
        return this.recurrenceType;
    }

    @Override
    public void setRecurrenceType(RecurrenceType recurrenceType) {
        this.recurrenceType = recurrenceType;
    }

    @Override
    public EventTemplateSchedule getSchedule() {
        return this.schedule;
    }

    @Override
    public void setSchedule(EventTemplateSchedule schedule) {
        this.schedule = schedule;
    }
}
