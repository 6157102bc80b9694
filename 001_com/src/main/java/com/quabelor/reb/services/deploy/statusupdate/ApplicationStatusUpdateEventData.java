/*
 * Turns an event and the recipient receiving the update into display-ready strings. These are a
 * readable status, the initiator, the submission, expected completion and actual completion dates
 * and times, the duration in whole minutes, and a map of recipient names to their types.
 * Everything is computed once in the constructor and exposed through getters and toString. Dates
 * are formatted in the recipient's organization time zone when the recipient is a Device that has
 * one, and otherwise in the JVM default zone.
 */
package com.quabelor.reb.services.deploy.statusupdate;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.OrgTimeZone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationStatusUpdateEventData
{
    /**
     * Month names from the MMM pattern follow the JVM default locale, and times use the 24-hour
     * clock.
     */
    private static final String DATE_FORMAT = "MMM dd, yyyy";
    private static final String TIME_FORMAT = "HH:mm";
    private static final int SECONDS_IN_MINUTE = 60;
    /**
     * Maps each event status to its user-facing label; several statuses share a label, and a
     * status missing from the map gives a null eventStatus.
     */
    private static final Map<EventStatus, String> EVENT_STATUS_NAMES;

    static
    {
        EVENT_STATUS_NAMES = new HashMap<EventStatus, String>();
        EVENT_STATUS_NAMES.put(EventStatus.CREATE, "In progress");
        EVENT_STATUS_NAMES.put(EventStatus.ACTIVE, "In progress");
        EVENT_STATUS_NAMES.put(EventStatus.TERMINATED, "Terminated");
        EVENT_STATUS_NAMES.put(EventStatus.TERMINATED_EXTERNAL, "Terminated via the web user interface or a web service operation");
        EVENT_STATUS_NAMES.put(EventStatus.TERMINATED_BY_USER, "Terminated by User");
        EVENT_STATUS_NAMES.put(EventStatus.TERMINATED_WITH_ERR, "Terminated with an error");
        EVENT_STATUS_NAMES.put(EventStatus.SUSPENDED, "Suspended");
        EVENT_STATUS_NAMES.put(EventStatus.PURGED, "Purged");
        EVENT_STATUS_NAMES.put(EventStatus.TERMINATED_FAILFILL, "Terminated");
        EVENT_STATUS_NAMES.put(EventStatus.TERMINATED_EXT_FAILFILL, "Terminated via the web user interface or a web service operation");
        EVENT_STATUS_NAMES.put(EventStatus.TERMINATED_PASSFILL, "Terminated");
        EVENT_STATUS_NAMES.put(EventStatus.TERMINATED_EXT_PASSFILL, "Terminated via the web user interface or a web service operation");
    }

    private static final String EVENT_STATUS_TERMINATED = "Terminated";

    private static final String EVENT_STATUS_TERMINATED_EXTERNAL = "Terminated via the web user interface or a web service operation";

    private String incidentId;
    private String eventStatus;
    private String initiator;
    private String dateSubmitted;
    private String timeSubmitted;
    private String dateToComplete;
    private String timeToComplete;
    private String dateCompleted;
    private String timeCompleted;
    private String durationInMinutes;

    private Map<String, String> recipientNameTypes;

    /**
     * When either the event or the recipient is null, nothing is set and every getter returns
     * null.
     */
    public ApplicationStatusUpdateEventData(final Event event, final Recipient recipient, List<String> recipientNames)
    {
        if (event != null && recipient != null)
        {
            this.incidentId = event.getIncidentId();
            this.eventStatus = EVENT_STATUS_NAMES.get(event.getStatus());
            // The initiator is read from the event commodity's "initiator" string value.
            this.initiator = event.getEventCommodity().getStringValue("initiator");

            this.recipientNameTypes = getRecipientsNameTypes(recipientNames);

            // The metadata duration must be a whole number of seconds, and non-numeric text throws
            // NumberFormatException. Minutes are truncated, so 90 seconds gives "1".
            final int durationInSeconds = Integer.parseInt(event.getEventMetadata().getDuration());
            this.durationInMinutes = String.valueOf(durationInSeconds / SECONDS_IN_MINUTE);
            // Expected completion is the creation time plus the duration: an event created at
            // 09:00 with "3600" completes at 10:00.
            Calendar toCompleteDate = Calendar.getInstance();
            toCompleteDate.setTime(event.getCreationDate());
            toCompleteDate.add(Calendar.SECOND, durationInSeconds);
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);

            // Only a Device supplies a time zone, and it is applied to both formatters so that
            // dates and times agree. Changing the calendar's zone after the add does not move the
            // instant it holds.
            if (recipient instanceof Device)
            {
                OrgTimeZone timeZone = ((Device)recipient).getOwnerOrgTimeZone();
                if (timeZone != null && timeZone.getTimeZone() != null)
                {
                    dateFormat.setTimeZone(timeZone.getTimeZone());
                    timeFormat.setTimeZone(timeZone.getTimeZone());
                    toCompleteDate.setTimeZone(timeZone.getTimeZone());
                }
            }

            this.dateSubmitted = dateFormat.format(event.getCreationDate());
            this.timeSubmitted = timeFormat.format(event.getCreationDate());
            this.dateToComplete = dateFormat.format(toCompleteDate.getTime());
            this.timeToComplete = timeFormat.format(toCompleteDate.getTime());
            final Date eventTerminationTime = event.getTerminationDate();

            // With no termination date the event is treated as ending at its expected completion,
            // so the completed values equal the to-complete values.
            if (eventTerminationTime != null)
            {
                this.dateCompleted = dateFormat.format(eventTerminationTime);
                this.timeCompleted = timeFormat.format(eventTerminationTime);
            }
            else
            {
                this.dateCompleted = dateToComplete;
                this.timeCompleted = timeToComplete;
            }
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder("\nApplicationStatusUpdateEventData: \n");
        result.append("incidentId: ").append(incidentId).append("\n");
        result.append("eventStatus: ").append(eventStatus).append("\n");
        result.append("initiator: ").append(initiator).append("\n");
        result.append("dateSubmitted: ").append(dateSubmitted).append("\n");
        result.append("timeSubmitted: ").append(timeSubmitted).append("\n");
        result.append("dateToComplete: ").append(dateToComplete).append("\n");
        result.append("timeToComplete: ").append(timeToComplete).append("\n");
        result.append("dateCompleted: ").append(dateCompleted).append("\n");
        result.append("timeCompleted: ").append(timeCompleted).append("\n");
        result.append("durationInMinutes: ").append(durationInMinutes).append("\n");
        result.append("recipientNameTypes:\n");
        // Entries print in HashMap order, which is unspecified.
        if (recipientNameTypes != null)
        {
            for (final Map.Entry<String, String> n : recipientNameTypes.entrySet())
            {
                result.append(n.getKey()).append(": ").append(n.getValue()).append("\n");
            }
        }

        return result.toString();
    }

    /**
     * Splits each entry at its last hyphen into a trimmed name and type, so "North Wing - Site"
     * maps "North Wing" to "Site" and "A-B-User" maps "A-B" to "User". Entries with no hyphen, or
     * with a hyphen at the start or end, are skipped. A repeated name keeps the type of its last
     * entry, and a null list gives an empty map.
     */
    private Map<String, String> getRecipientsNameTypes(final List<String> recipients)
    {
        final Map<String, String> nameTypeMap = new HashMap<String, String>();
        String name;
        String type;

        if (recipients != null)
        {
            for (String s : recipients)
            {
                int token = s.lastIndexOf("-");
                if (token > 0 && token < s.length() - 1)
                {
                    name = s.substring(0, token).trim();
                    type = s.substring(token + 1).trim();
                    nameTypeMap.put(name, type);
                }
            }
        }
        return nameTypeMap;
    }

    public String getIncidentId()
    {
        return incidentId;
    }

    public String getEventStatus()
    {
        return eventStatus;
    }

    public String getInitiator()
    {
        return initiator;
    }

    public String getDateSubmitted()
    {
        return dateSubmitted;
    }

    public String getTimeSubmitted()
    {
        return timeSubmitted;
    }

    public String getDateToComplete()
    {
        return dateToComplete;
    }

    public String getTimeToComplete()
    {
        return timeToComplete;
    }

    public String getDurationInMinutes()
    {
        return durationInMinutes;
    }

    public Map<String, String> getRecipientNameTypes()
    {
        return recipientNameTypes;
    }

    public String getDateCompleted()
    {
        return dateCompleted;
    }

    public String getTimeCompleted()
    {
        return timeCompleted;
    }
}
