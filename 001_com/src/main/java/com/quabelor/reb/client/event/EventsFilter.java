package com.quabelor.reb.client.event;

import com.mitebex.apex.model.event.EventStatus;
import com.quabelor.reb.client.reporting.ReportDateRange;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Structure holding the properties used to perform advanced filtering of events.
 */
public class EventsFilter implements Serializable
{
    private static final long serialVersionUID = 7565000146160433380L;

    private Map<EventAttribute, String> eventAttributes;
    private Map<String, String> eventPropertyFields;

    private ReportDateRange dateRange;
    private Set<Long> recipientIds = new HashSet<Long>();
    /**
     * Defaults to 0 when not set.
     */
    private long oldestEventId;
    private Set<EventStatus> eventStatuses;

    public EventsFilter()
    {
        super();
        // Starts with all dates, so a new filter has no date limit until setDateRange is called.
        dateRange = ReportDateRange.allDates();
    }

    /** Returns the attributes of this filter, or a new empty map if none are set. */
    public Map<EventAttribute, String> getEventAttributes()
    {
        if (eventAttributes == null)
        {
            // Returns a new map on every call while the field is null, so changes made to the
            // returned map are lost; use setEventAttributes instead.
            return new HashMap<EventAttribute, String>();
        }
        return eventAttributes;
    }

    /** Sets the non-null attributes of this filter. */
    public void setEventAttributes(Map<EventAttribute, String> eventAttributes)
    {
        this.eventAttributes = eventAttributes;
    }

    /**
     * Returns the map of the event property field values.
     * The key of the map is the event field property name and the value is filter's value.
     */
    public Map<String, String> getEventPropertyFields()
    {
        if (eventPropertyFields == null)
        {
            // Unlike getEventAttributes, this stores the new map, so callers may add entries to it
            // directly.
            eventPropertyFields = new HashMap<String, String>();
        }
        return eventPropertyFields;
    }

    /**
     * Sets the event property field's values of the filter.
     * The key of the map is the event field property name and the value is filter's value.
     */
    public void setEventPropertyFields(Map<String, String> eventProperties)
    {
        this.eventPropertyFields = eventProperties;
    }

    /**
     * Returns the set of this filter's event statuses.  If none were set, all event statuses are used.
     */
    public Set<EventStatus> getEventStatuses()
    {
        if (eventStatuses == null)
        {
            // A null status set is read as every status. Storing a mutable copy lets
            // setIncludeCompletedEvents add to or remove from it.
            eventStatuses = new HashSet<EventStatus>(EnumSet.allOf(EventStatus.class));
        }
        return eventStatuses;
    }

    /** Sets this filter's event status set to a copy of the given set. */
    public void setEventStatuses(Set<EventStatus> eventStatuses)
    {
        // A null argument throws NullPointerException here, so a filter cannot be reset to all
        // statuses through this setter.
        this.eventStatuses = new HashSet<EventStatus>(eventStatuses);
    }

    /** Sets the daterange fields and overrides any existing daterange information. */
    public void setDateRange(ReportDateRange dateRange)
    {
        this.dateRange = dateRange;
    }

    /** Returns the daterange of this filter. */
    public ReportDateRange getDateRange()
    {
        return dateRange;
    }

    /** Indicates if the result set should include events with a terminated status. */
    public boolean isIncludeCompletedEvents()
    {
        // This is true only if every terminated status is present; a subset of them counts as
        // false.
        return getEventStatuses().containsAll(EventStatus.terminatedValues());
    }

    /**
     * Sets if the result set should include events with a terminated status.
     * If true, adds the terminated status values to the filter's event statuses, otherwise removes.
     */
    public void setIncludeCompletedEvents(boolean includeCompletedEvents)
    {
        if (includeCompletedEvents)
        {
            getEventStatuses().addAll(EventStatus.terminatedValues());
        }
        else
        {
            // Removing the terminated statuses from the default all-status set leaves only the
            // non-terminated ones.
            getEventStatuses().removeAll(EventStatus.terminatedValues());
        }
    }

    /** Returns the set of subscriber ids to use in this filter. */
    public Set<Long> getRecipientIds()
    {
        if (recipientIds == null)
        {
            recipientIds = new HashSet<Long>();
        }
        return recipientIds;
    }

    /** Sets the set for subscriber ids to use in this filter. */
    public void setRecipientIds(Set<Long> eventRecipients)
    {
        // The set is stored as given; null is allowed, and the getter then replaces it with an
        // empty set.
        this.recipientIds = eventRecipients;
    }

    /**
     * Returns the oldest event id to include in the filter.
     */
    public long getOldestEventId()
    {
        return oldestEventId;
    }

    /**
     * Sets the oldest event id to use in this filter.
     */
    public void setOldestEventId(long oldestEventId)
    {
        this.oldestEventId = oldestEventId;
    }
}
