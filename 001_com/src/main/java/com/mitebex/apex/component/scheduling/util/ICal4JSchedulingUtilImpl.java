/*
 * Wraps a list of iCalendar events in an ical4j Calendar, adds a product-id property and the 2.0
 * version property, and validates the result. A failed validation becomes an unchecked exception,
 * so callers see either a valid calendar, null for a null list, or a thrown RuntimeException.
 */
package com.mitebex.apex.component.scheduling.util;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.scheduling.LogMessages;

import java.util.List;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Version;

public class ICal4JSchedulingUtilImpl extends AlarmPointObject implements SchedulingUtil
{
    public ICal4JSchedulingUtilImpl()
    {
    }

    @Override
    public Object buildCalendar(List<VEvent> vEvents)
    {
        // A null list gives null rather than an empty calendar; an empty list still goes on to be
        // built and validated.
        if (vEvents == null) return null;
        ComponentList cList = new ComponentList();
        for (VEvent vEvent : vEvents)
            cList.add(vEvent);

        Calendar iCal = new Calendar(cList);
        // PRODID and VERSION are required calendar properties in iCalendar, so they are added
        // before validate runs.
        iCal.getProperties().add(new ProdId("-//MiteBex/Alarm Point Enterprise 3.0//EN"));
        iCal.getProperties().add(Version.VERSION_2_0);
        try
        {
            iCal.validate();
        }
        catch (ValidationException ve) {
            // The checked ValidationException stays attached as the cause, and the message comes
            // from the INVALID_ICAL log text.
            throw new RuntimeException(logString(LogMessages.INVALID_ICAL),ve);
        }

        return iCal;
    }
}
