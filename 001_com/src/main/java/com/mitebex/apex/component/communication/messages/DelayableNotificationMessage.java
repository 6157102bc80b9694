/*
 * Base for event messages that implement Delayed through DelayableEvent, so they can be ordered by
 * the time left until their target date. getDelay measures target date minus the current clock,
 * and compareTo and isDelayed both build on it. Target and in-coverage dates left unset default
 * lazily to the moment they are first read and then stay fixed.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.model.notifications.DelayableEvent;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;

import java.util.Date;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * This is class can have delayed execution. The target date
 * determines when the event is executed.
 */
public abstract class DelayableNotificationMessage
        extends MessageBusMessageImpl
        implements DelayableEvent
{
    private EventMessageType messageType;
    private Date targetDate;
    private Date inCoverageDate;
    /**
     * Zero until setEventId is called.
     */
    private long eventId = 0;

    public DelayableNotificationMessage()
    {
    }

    /**
     * Retrieves messageType
     *
     * @return messageType messageType
     */
    public EventMessageType getMessageType()
    {
        return messageType;
    }

    public void setMessageType(EventMessageType messageType)
    {
        this.messageType = messageType;
    }

    /**
     * @see DelayableEvent#getEventId()
     */
    public long getEventId()
    {
        return eventId;
    }

    public void setEventId(long eventId)
    {
        this.eventId = eventId;
    }

    /**
     * @see com.mitebex.apex.model.notifications.DelayableEvent#getTargetDate()
     */
    public Date getTargetDate()
    {
        // The first read fixes an unset target at that instant, so such a message is due at once
        // and later reads return the same time.
        if (targetDate == null)
        {
            targetDate = new Date();
        }

        return targetDate;
    }

    /**
     * @see com.mitebex.apex.model.notifications.DelayableEvent#setTargetDate(java.util.Date)
     */
    public void setTargetDate(Date targetDate)
    {
        this.targetDate = targetDate;
    }

    /**
     * @see com.mitebex.apex.model.notifications.DelayableEvent#setInCoverageDate(java.util.Date)
     */
    public void setInCoverageDate(Date inCoverageDate)
    {
        this.inCoverageDate = inCoverageDate;
    }

    /**
     * @see com.mitebex.apex.model.notifications.DelayableEvent#getInCoverageDate()
     */
    public Date getInCoverageDate()
    {
        // Like the target date, the default is fixed on first read, not recomputed on each call.
        if (inCoverageDate == null)
        {
            // defaults to current time
            inCoverageDate = new Date();
        }

        return inCoverageDate;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Delayed object)
    {
        // Orders by remaining delay, earliest first; e.g. targets 2 s and 5 s ahead give -1 for
        // the 2 s message. The clock is read separately for each call.
        if (this.getDelay(TimeUnit.MILLISECONDS) < object.getDelay(TimeUnit.MILLISECONDS))
        {
            return -1;
        }
        if (this.getDelay(TimeUnit.MILLISECONDS) > object.getDelay(TimeUnit.MILLISECONDS))
        {
            return 1;
        }
        return 0;
    }

    /**
     * @see java.util.concurrent.Delayed#getDelay(java.util.concurrent.TimeUnit)
     */
    @Override
    public long getDelay(TimeUnit unit)
    {
        // A target already passed gives a negative value. The conversion truncates, e.g. 1500 ms
        // left in SECONDS gives 1.
        long remainingMills = this.getTargetDate().getTime() - System.currentTimeMillis();

        return unit.convert(remainingMills, TimeUnit.MILLISECONDS);
    }


    public boolean isDelayed()
    {
        // True only while the target is strictly in the future; at the target instant the delay is
        // 0, so it is false.
        return getDelay(TimeUnit.MILLISECONDS) > 0;
    }
}
