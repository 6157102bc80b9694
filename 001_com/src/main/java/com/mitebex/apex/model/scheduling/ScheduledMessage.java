package com.mitebex.apex.model.scheduling;

import com.mitebex.apex.model.event.EventTemplate;

import java.util.Date;

import org.quartz.CronTrigger;

/**
 * Interface for classes that hold a scheduled message.
 */
public interface ScheduledMessage
{
    /**
     * Returns the message associated with this scheduled message class.
     */
    EventTemplate getEventTemplate();
    
    /**
     * Sets the message associated with this scheduled message class.
     * @param eventTemplate  The event template to associate with this message holder class.
     */
    void setEventTemplate(EventTemplate eventTemplate);
    
    /**
     * Returns the CronTrigger to determine when the Quartz Scheduler should send the message.
     * @return trigger  This gets the Quartz trigger.
     */
    CronTrigger getCronTrigger();
    
    /**
     * Sets the CronTrigger to determine when the Quartz Scheduler should send the message.
     * @param trigger  This sets the Quartz trigger.
     */
    void setCronTrigger(CronTrigger trigger);
    
    /**
     * Returns the start date to schedule the event to start.
     */
    Date getStartDate();
    
    /**
     * Sets the start date of the scheduled event.
     * @param theStartDate  The start date of the scheduled event.
     */
    void setStartDate(Date theStartDate);

    /**
     * Returns the end date or null if it goes on forever.
     */
    Date getEndDate();
    
    /**
     * Sets the end date of the scheduled event.
     * @param theEndDate  The end date of the scheduled event or null if there isn't one.
     */
    void setEndDate(Date theEndDate);
    
    /**
     * Gets the frequency that this scheduled message will happen.
     * @return frequency  The frequency that this scheduled messages has.
     */
    String getFrequency();
}
