package com.mitebex.apex.model.notifications.device;

import java.util.Date;
import java.util.Objects;

/**
 * A decorator to an actual {@link DeviceNotification} object. This class 
 * implements {@link Comparable} so it can be sorted.<BR>
 * 
 * The main logic in this class is the {@link #compareTo(OrderedDeviceNotification)}
 * method. Here is how the objects are sorted. 
 * <OL>
 *   <LI> If {@link #time} is not <CODE>null</CODE>, it is sorted into a 
 *        logical place in the list.</LI>
 *   <LI> If {@link #time} <CODE>null</CODE> it will be placed at the beginning 
 *        of the list.</LI>
 * </OL>
 * Then: <BR>
 * <UL>
 *   <LI> Sorted in ascending order by timeframe. (based on {@link #time}).</LI>
 *   <LI> If time frames are equal, Sort in ascending order based on the 
 *        {@link #sequence} attribute.</LI>
 * </UL>
 */
public class OrderedDeviceNotification implements Comparable<OrderedDeviceNotification>
{

    /**
     * The wrapped notification plays no part in compareTo, equals or hashCode. Two wrappers of
     * different notifications with the same time and sequence therefore compare and test as equal.
     */
    private DeviceNotification deviceNotification;

    /**
     * A null time sorts first and counts as always active in isActive.
     */
    private Date time = null;

    private int sequence;

    /**
     * The delay is stored only; it has no effect on ordering or activity here.
     */
    private int delay;

    /**
     * Used in the sorting of a collection of LiveNotifications.
     *
     * @return the <CODE>int</CODE> used to sort the timeframes.
     */
    public int getSequence()
    {
        return sequence;
    }

    /**
     * @return the time this notification becomes active
     */
    public Date getTime()
    {
        return time;
    }

    /**
     * Set the sequence (index) to use to order the <CODE>Timeframes</CODE> 
     * within an aggregate Event.
     *
     * @param order the <CODE>int</CODE>
     */
    public void setSequence(final int order)
    {
        this.sequence = order;
    }

    /**
     * @param targetDate the time this notification becomes active
     */
    public void setTime(final Date targetDate)
    {
        this.time = targetDate;
    }

    /**
     * Indicates whether the timeframe is active at the given time based upon
     * {@link #time}.
     *
     * @param currentTime  the <CODE>Date</CODE> in question.
     *
     * @return boolean <CODE>true</CODE> if {@link #time} is <CODE>null</CODE>
     *         or not after <PARAM>currentTime</PARAM>.<BR>
     *         <CODE>false</CODE> if <PARAM>currentTime</PARAM> is
     *         <CODE>null</CODE> or the timeframe is in the future.
     */
    public boolean isActive(final Date currentTime)
    {
        // A timeframe without a start time is active whatever currentTime is, even null.
        if (null == this.time)
        {
            return true;
        }

        if (null == currentTime)
        {
            return false;
        }

        // The end of the timeframe is inclusive. A time equal to currentTime counts as active.
        return time.before(currentTime) || time.equals(currentTime);
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(final OrderedDeviceNotification odn)
    {

        // order in ascending order based on timeframe
        // if the timeframe if equal, then order in ascending order based on
        // sequence
        if (time == null && odn.getTime() != null) // to provide natural ordering
        {
            // A null time sorts before any non-null time, which keeps untimed entries at the head
            // of the list.
            return -1;
        }

        if (time != null && odn.getTime() == null)
        {
            return 1;
        }

        // When both times are null, sequence alone decides the order.
        if (time == null && odn.getTime()==null) // when both null time compare sequence.
        {
            if (sequence == odn.getSequence())
            {
                return 0;
            }

            if (sequence > odn.getSequence())
            {
                return 1;
            }

            return -1;
        }

        if (!time.equals(odn.getTime()))
        {
            // Date.compareTo orders by millisecond value, so earlier times come first.
            return time.compareTo(odn.getTime());
        }
        else
        {
            // With equal times, sequence breaks the tie. Equal sequences give 0, which agrees with
            // equals.
            if (sequence == odn.getSequence())
            {
                return 0;
            }

            if (sequence > odn.getSequence())
            {
                return 1;
            }

            return -1;
        }

    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof OrderedDeviceNotification)
        {
            OrderedDeviceNotification that = (OrderedDeviceNotification)obj;
            // The sequence is autoboxed here; Objects.equals on two ints amounts to a plain ==.
            return Objects.equals(time, that.time) && Objects.equals(sequence, that.sequence);
        }

        return false;
    }
    
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The hash uses the same fields as equals, so wrappers that are equal hash alike.
        return Objects.hash(time, sequence);
    }

    /**
     * @return the delay
     */
    public int getDelay()
    {
        return delay;
    }

    /**
     * @param delay the delay to set
     */
    public void setDelay(final int delay)
    {
        this.delay = delay;
    }

    /**
     * Get the decorated device notification object.
     *
     * @return the deviceNotification
     */
    public DeviceNotification getDeviceNotification()
    {
        return deviceNotification;
    }

    /**
     * Set the decorated device notification object.
     *
     * @param deviceNotification the deviceNotification to set
     */
    public void setDeviceNotification(final DeviceNotification deviceNotification)
    {
        this.deviceNotification = deviceNotification;
    }

}
