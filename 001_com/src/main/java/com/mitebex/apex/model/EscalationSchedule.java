package com.mitebex.apex.model;

import com.mitebex.apex.AlarmPointObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for the escalation schedule.  Used to provide a list of numeric time
 * intervals that will determine distribution of notifications.
 *
 *
 */
public class EscalationSchedule extends AlarmPointObject
{
    public static final String ESCALATION_SCHEDULE_DELIMITER = ",";

    /** List of time (#s) */
    private List<Integer> timeIntervals;

    /**
     * Lazily creates an empty list, so callers never see null and can add to the returned list
     * directly.
     */
    public List<Integer> getTimeIntervals()
    {
        if (this.timeIntervals == null)
        {
            this.timeIntervals = new ArrayList<Integer>();
        }
        return timeIntervals;
    }

    /**
     * Helper to get the time interval for a specific index.  If the index
     * is greater than the number of intervals in the list, we simply return
     * the last interval.
     * @param intervalIndex Index
     * @return Time interval for the index
     */
    public Integer getTimeIntervalForIndex(int intervalIndex)
    {
        // Defaults to 0 when the list is empty. An index past the end reuses the last interval, so
        // the schedule repeats its final delay. Example: for [5,10], index 7 gives 10.
        Integer intervalForIndex = 0;
        if (! getTimeIntervals().isEmpty())
        {
            if (intervalIndex >= getTimeIntervals().size())
            {
                // If requested index is greater than number intervals, just
                //  return the last interval in the list.
                intervalForIndex = getTimeIntervals().get(getTimeIntervals().size() - 1);
            }
            else
            {
                intervalForIndex = getTimeIntervals().get(intervalIndex);
            }
        }
        return intervalForIndex;
    }

    public void setTimeIntervals(List<Integer> timeIntervals)
    {
        this.timeIntervals = timeIntervals;
    }

    /**
     * Set the time intervals from a string.  This
     * is made up of individual times separated by the delimiter
     * string.  This string has to be translated when setting the object's
     * state.
     * @param timeIntervalString
     * @throws java.lang.NumberFormatException
     */
    public void setTimeIntervals(String timeIntervalString)
    {
        List<Integer> intervalList = new ArrayList<Integer>();
        try
        {
            // A null or empty string leaves the current intervals unchanged rather than clearing
            // them.
            if(timeIntervalString!=null && timeIntervalString.length()>0){
                String[] intervalArray = timeIntervalString.split(ESCALATION_SCHEDULE_DELIMITER);
                if (intervalArray != null && intervalArray.length > 0)
                {
                    for (String intervalString : intervalArray)
                    {
                        intervalString = intervalString.trim();
                        // Integer.decode also accepts hex ("0x1F") and octal ("010" is 8) forms.
                        // Text that is blank after trimming, for example from ",,", throws
                        // NumberFormatException.
                        Integer interval = Integer.decode(intervalString);
                        intervalList.add(interval);
                    }
                    // The list is only replaced after every element has parsed, so a bad entry
                    // leaves the previous intervals in place.
                    setTimeIntervals(intervalList);
                }
            }
        }
        catch (NumberFormatException ex)
        {
            throw ex;
        }

    }

    /**
     * An empty schedule counts as valid; any negative interval makes it invalid.
     */
    public boolean isValid()
    {
        boolean retVal = true;
        List<Integer> intervalList = getTimeIntervals();
        for (Integer interval : intervalList)
        {
            // Time intervals cannot be less than zero
            retVal = retVal && interval >= 0;
        }

        return retVal;
    }

    @Override
    public String toString()
    {
        // Every value is followed by the delimiter, so [5,10] becomes "5,10,". Passing that back
        // to setTimeIntervals(String) still works because split drops the trailing empty piece.
        StringBuffer strBuf = new StringBuffer();
        List<Integer> intervals = getTimeIntervals();
        for (Integer interval : intervals)
        {
            strBuf.append(interval);
            strBuf.append(ESCALATION_SCHEDULE_DELIMITER);
        }
        return strBuf.toString();
    }
}
