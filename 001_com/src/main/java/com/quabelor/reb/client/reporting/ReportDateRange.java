/*
 * Represents a reporting time window as a start and an end Date, either of which may be null, with
 * allDates setting both to null. Static factories build rolling windows that end at the current
 * instant by subtracting a fixed millisecond span from it. getReportDateRangeForName maps a name
 * string to one of those factories. Instances stay mutable through their setters and are
 * Serializable, so the same range object can be adjusted after it is built or passed on.
 */
package com.quabelor.reb.client.reporting;

import java.io.Serializable;
import java.util.Date;

public class ReportDateRange implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Durations in milliseconds, the unit of Date.getTime(); each constant builds on the one
     * above, so ONE_WEEK = 1000 * 60 * 60 * 24 * 7 = 604,800,000.
     */
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = ONE_SECOND * 60;
    private static final long ONE_HOUR = ONE_MINUTE * 60;
    private static final long ONE_DAY = ONE_HOUR * 24;
    private static final long ONE_WEEK = ONE_DAY * 7;

    private Date startDate;
    private Date endDate;

    public static ReportDateRange allDates() {
        return new ReportDateRange(null, null);
    }

    /**
     * Each factory reads the clock once and uses that instant as the end, so start and end are
     * exactly the span apart.
     */
    public static ReportDateRange past15Minutes() {
        Date now = new Date();
        // Start is 15 * 60,000 = 900,000 ms before now.
        return new ReportDateRange(new Date(now.getTime() - (ONE_MINUTE * 15)), now);
    }
    
    public static ReportDateRange past1Hour() {
        Date now = new Date();
        return new ReportDateRange(new Date(now.getTime() - ONE_HOUR), now);
    }

    public static ReportDateRange past6Hours() {
        Date now = new Date();
        return new ReportDateRange(new Date(now.getTime() - (ONE_HOUR * 6)), now);
    }

    public static ReportDateRange past12Hours() {
        Date now = new Date();
        return new ReportDateRange(new Date(now.getTime() - (ONE_HOUR * 12)), now);
    }
    
    public static ReportDateRange past1Day() {
        Date now = new Date();
        return new ReportDateRange(new Date(now.getTime() - ONE_DAY), now);
    }
    
    /**
     * Computes the same window as past1Day.
     */
    public static ReportDateRange past24Hours() {
        Date now = new Date();
        return new ReportDateRange(new Date(now.getTime() - ONE_DAY), now);
    }
    
    public static ReportDateRange pastWeek() {
        Date now = new Date();
        return new ReportDateRange(new Date(now.getTime() - ONE_WEEK), now);
    }

    public static ReportDateRange pastFourWeeks() {
        Date now = new Date();
        return new ReportDateRange(new Date(now.getTime() - (ONE_WEEK * 4)), now);
    }
    
    public static ReportDateRange pastYear() {
        Date now = new Date();
        // A fixed 365 days, 31,536,000,000 ms, rather than a calendar year.
        return new ReportDateRange(new Date(now.getTime() - (ONE_DAY * 365)), now);
    }

    /**
     * Matching uses equals, so it is case-sensitive; an unrecognised name returns null, and a null
     * name throws NullPointerException. No name maps to past1Day.
     */
    public static ReportDateRange getReportDateRangeForName(String relativeRangeName) {
        ReportDateRange dateRange = null;
        
        if (relativeRangeName.equals("ALL_DATES")) {
            dateRange = ReportDateRange.allDates();
        } else if (relativeRangeName.equals("PAST_15_MINS")) {
            dateRange = ReportDateRange.past15Minutes();
        } else if (relativeRangeName.equals("PAST_1_HOUR")) {
            dateRange = ReportDateRange.past1Hour();
        } else if (relativeRangeName.equals("PAST_6_HOURS")) {
            dateRange = ReportDateRange.past6Hours();
        } else if (relativeRangeName.equals("PAST_12_HOURS")) {
            dateRange = ReportDateRange.past12Hours();
        } else if (relativeRangeName.equals("PAST_24_HOURS")) {
            dateRange = ReportDateRange.past24Hours();
        } else if (relativeRangeName.equals("PAST_WEEK")) {
            dateRange = ReportDateRange.pastWeek();
        } else if (relativeRangeName.equals("PAST_4_WEEKS")) {
            dateRange = ReportDateRange.pastFourWeeks();
        } else if (relativeRangeName.equals("PAST_YEAR")) {
            dateRange = ReportDateRange.pastYear();
        }

        return dateRange;
    }

    /**
     * Delegates with both dates null, the same state that allDates produces.
     */
    private ReportDateRange() {
        this(null, null);
    }
    
    /**
     * Stores the Date references as given, without copying them.
     */
    public ReportDateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
}
