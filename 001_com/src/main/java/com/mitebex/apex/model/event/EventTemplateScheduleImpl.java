/*
 * Holds a schedule's state as a plain bean: the owning event template, the UUID of the scheduled
 * job, and the previous and next fire times, each kept exactly as set.
 */
package com.mitebex.apex.model.event;

import java.util.Date;
import java.util.UUID;

/**
 * The schedule of an event template: the scheduler job that sends it and the times it fired and fires next.
 */
public class EventTemplateScheduleImpl implements EventTemplateSchedule {

    private static final long serialVersionUID = 48013326380221563L;

    /**
     * Primitive id, so it reads 0 until set, unlike the job id and fire times, which read null.
     */
    private long id;
    private EventTemplate eventTemplate;
    private UUID scheduledJobId;
    /**
     * Fire times are kept by reference, and the setters do no ordering check between previous and
     * next.
     */
    private Date previousFireTime;
    private Date nextFireTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public EventTemplate getEventTemplate() {
        return eventTemplate;
    }

    public void setEventTemplate(EventTemplate eventTemplate) {
        this.eventTemplate = eventTemplate;
    }

    public UUID getScheduledJobId() {
        return scheduledJobId;
    }

    public void setScheduledJobId(UUID scheduledJobId) {
        this.scheduledJobId = scheduledJobId;
    }

    public Date getPreviousFireTime() {
        return previousFireTime;
    }

    public void setPreviousFireTime(Date previousFireTime) {
        this.previousFireTime = previousFireTime;
    }

    public Date getNextFireTime() {
        return nextFireTime;
    }

    public void setNextFireTime(Date nextFireTime) {
        this.nextFireTime = nextFireTime;
    }
}
