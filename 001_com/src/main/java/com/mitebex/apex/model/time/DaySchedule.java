package com.mitebex.apex.model.time;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * The schedules of a group on one day: the day's start and the group's timeframes cut to that day.
 */
public class DaySchedule implements Serializable {

    private static final long serialVersionUID = -4718254031893766320L;

    private final Date day;
    private final Set<CoverageTimeframe> schedules = new TreeSet<CoverageTimeframe>();

    public DaySchedule(Date day) {
        this.day = day;
    }

    public Date getDay() {
        return day;
    }

    public Set<CoverageTimeframe> getSchedules() {
        return schedules;
    }
}
