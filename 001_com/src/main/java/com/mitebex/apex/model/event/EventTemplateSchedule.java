package com.mitebex.apex.model.event;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Interface that shows the properties for a scheduled job.
 */
public interface EventTemplateSchedule extends Serializable {

    /**
     * Gets the id.
     *
     * @return Returns the value.
     */
    long getId();

    /**
     * Sets the id.
     *
     * @param id Sets the id.
     */
    void setId(long id);

    /**
     * Gets the event template.
     *
     * @return Returns the event template.
     */
    EventTemplate getEventTemplate();

    /**
     * Sets the event template.
     *
     * @param eventTemplate The event template.
     */
    void setEventTemplate(EventTemplate eventTemplate);

    /**
     * Gets the job id.
     *
     * @return Returns the id.
     */
    UUID getScheduledJobId();

    /**
     * Sets the job id.
     *
     * @param jobId The job id.
     */
    void setScheduledJobId(UUID jobId);

    /**
     * Gets the previous time that the job fired.
     *
     * @return Returns the previous time the job ran.
     */
    Date getPreviousFireTime();

    /**
     * Sets the previous fire time.
     *
     * @param previousFireTime The time the job ran.
     */
    void setPreviousFireTime(Date previousFireTime);

    /**
     * Gets the next time the job will run.
     *
     * @return Returns the next time.
     */
    Date getNextFireTime();

    /**
     * Sets the next fire time.
     *
     * @param nextFireTime Sets the next fire time.
     */
    void setNextFireTime(Date nextFireTime);

}
