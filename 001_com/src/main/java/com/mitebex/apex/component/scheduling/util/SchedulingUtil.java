/*
 * Contract for turning iCalendar events into an implementation-typed calendar object.
 */
package com.mitebex.apex.component.scheduling.util;

import java.util.List;

import net.fortuna.ical4j.model.component.VEvent;

public interface SchedulingUtil
{
   Object buildCalendar(List<VEvent> vEvents);
}
