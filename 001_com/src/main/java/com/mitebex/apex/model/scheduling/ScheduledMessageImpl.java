package com.mitebex.apex.model.scheduling;

import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.time.ScheduleFrequency;

import java.util.Comparator;
import java.util.Date;

import org.quartz.CronTrigger;
import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * Implementation of ScheduleMessage interface
 */
public class ScheduledMessageImpl implements ScheduledMessage
{
    //  Event that needs to be sent.
    private EventTemplate eventTemplate;
    
    //  Responsible for generating the event at the correct intervals.
    private CronTrigger cronTrigger;
    
    //  Store the start and end date in case they needed to be changed.
    private Date startDate;
    /**
     * Null means the schedule has no end; setEndDate passes that null straight to the trigger.
     */
    private Date endDate;
    
    //  Constants for displaying schedule frequency text.
    private static final String ONETIME = "One Time Schedule"; 
    /**
     * Shown for every frequency other than ScheduleFrequency.ONETIME.
     */
    private static final String RECURRING = "Recurring Schedule";
    
    /**
     * Returns the CronTrigger to determine when the Quartz Scheduler should send the message.
     * @return trigger  This gets the Quartz trigger.
     */
    public CronTrigger getCronTrigger( )
    {
        return cronTrigger;
    }

    /**
     * Sets the CronTrigger to determine when the Quartz Scheduler should send the message.
     * @param trigger  This sets the Quartz trigger.
     */
    public void setCronTrigger( CronTrigger trigger )
    {
        cronTrigger = trigger;
    }
    
    /**
     *  Gets the event template.
     */
    public EventTemplate getEventTemplate( )
    {
        return eventTemplate;
    }
    
    /**
     *  Sets the event template.
     */
    public void setEventTemplate( EventTemplate eventTemplate )
    {
        this.eventTemplate = eventTemplate;
    }
    
    /**
     * Sets the start date of the scheduled event.
     * @param theStartDate  The start date for the message schedule.
     */
    public void setStartDate( Date theStartDate )
    {
        // The trigger must be set before this is called, and it must be a CronTriggerImpl, or the
        // cast fails; the field and the trigger are kept in step.
        startDate = theStartDate;
        ( (CronTriggerImpl)cronTrigger ).setStartTime( theStartDate );
    }
    
    /**
     * Returns the start date
     */
    public Date getStartDate( )
    {
        return startDate;
    }
    
    /**
     * Sets the end date of the scheduled event.
     * @param theEndDate  The end date of the scheduled event or null if there isn't one.
     */
    public void setEndDate( Date theEndDate )
    {
        // Same precondition as setStartDate: a CronTriggerImpl must already be set; a null end
        // date is passed to the trigger unchanged.
        endDate = theEndDate;
        ( (CronTriggerImpl)cronTrigger ).setEndTime( theEndDate );
    }
    
    /**
     * Returns the end date.
     */
    public Date getEndDate( )
    {
        return endDate;
    }
    
    /**
     * Returns the frequency of the scheduled message.
     * For presentation purposes at the moment.
     */
    public String getFrequency( )
    {
        String frequencyStr;
        // Throws NullPointerException if no event template is set, or, in the switch, if its
        // frequency is null.
        ScheduleFrequency frequency = getEventTemplate().getScheduleFrequency();
        switch ( frequency )
        {
            // The case label is the enum constant ScheduleFrequency.ONETIME, while the assigned
            // value is this class's display string of the same name.
            case ONETIME :  frequencyStr = ONETIME;
                break;
            default : frequencyStr = RECURRING;
        }
        
        return frequencyStr;
    }
    
    /**
     * Gets the instance of the name comparator.
     * @return  The name comparator.
     */
    public static Comparator<ScheduledMessage> getScheduledMessageNameComparator()
    {
        // A new comparator is returned on each call; it holds no state.
        return new ScheduledMessageNameComparator();
    }

    /**
     * Sub-classed comparator that allows users to sort a list of
     * scheduled messages by name.
     */
    public static class ScheduledMessageNameComparator implements Comparator<ScheduledMessage>
    {
        /**
         * Compares its two ScheduledMessages for order. Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         * 
         * @param   msg1   the first object to be compared.
         * @param   msg2   the second object to be compared.
         * @return  a negative integer, zero, or a positive integer as the
         *          first argument is less than, equal to, or greater than the
         *          second.
         */
        public int compare( ScheduledMessage msg1, ScheduledMessage msg2 )
        {
            // Sorting ignores case, so "alpha" and "Alpha" compare equal; a null template or name
            // throws NullPointerException.
            return msg1.getEventTemplate().getName().compareToIgnoreCase(msg2.getEventTemplate().getName());
        }
    }
    
    /**
     * Gets the instance of the owner comparator.
     * @return  The owner comparator.
     */
    public static Comparator<ScheduledMessage> getScheduledMessageOwnerComparator()
    {
        // A new comparator is returned on each call; it holds no state.
        return new ScheduledMessageOwnerComparator();
    }
    
    /**
     * Sub-classed comparator that allows users to sort a list of
     * scheduled messages by owner.
     */
    public static class ScheduledMessageOwnerComparator implements Comparator<ScheduledMessage>
    {
        /**
         * Compares its two SchduledMessages for order. Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         * 
         * @param   msg1   the first ScheduledMessage to be compared.
         * @param   msg2   the second ScheduledMessage to be compared.
         * @return  a negative integer, zero, or a positive integer as the
         * 		    the first argument is less than, equal to, or greater than the
         *          second.
         */
        public int compare( ScheduledMessage msg1, ScheduledMessage msg2 )
        {
            // Compares owner display names ignoring case; a null template, owner or display name
            // throws NullPointerException.
            return msg1.getEventTemplate().getOwner().getDisplayName().compareToIgnoreCase(msg2.getEventTemplate().getOwner().getDisplayName());
        }
    }

}
