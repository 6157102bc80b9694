/*
 * Serializable bean describing one event suppressed by a correlation filter action, with the same
 * shape as EventCorrelation but a suppression filter UUID. It is filled through setters, and it
 * defines equality by value so duplicates collapse in hash-based collections. Only the root event
 * UUID, the filter UUID, the event's UUID and the org UUID take part in equals and hashCode. The
 * filter name, the numeric org id and the timestamp are ignored, so records that differ only in
 * those fields are equal.
 */
package com.quabelor.model.event;

import com.mitebex.apex.model.event.Event;
import com.quabelor.reb.helper.AbstractModelWithRealUUID;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

/**
 * A model class used to represent information about the events that are being suppressed by correlation filter
 * actions.
 */
public class EventSuppression extends AbstractModelWithRealUUID implements Serializable
{
    private static final long serialVersionUID = -5332626733974718591L;

    private UUID rootEventUuid;
    private UUID suppressionFilterUuid;
    private String filterName;
    private Event event;
    private long orgId;
    private UUID orgUuid;
    private Date at;

    public UUID getRootEventUuid()
    {
        return rootEventUuid;
    }

    public void setRootEventUuid(UUID rootEventUuid)
    {
        this.rootEventUuid = rootEventUuid;
    }

    public UUID getSuppressionFilterUuid()
    {
        return suppressionFilterUuid;
    }

    public void setSuppressionFilterUuid(UUID suppressionFilterUuid)
    {
        this.suppressionFilterUuid = suppressionFilterUuid;
    }

    public String getFilterName()
    {
        return filterName;
    }

    public void setFilterName(String filterName)
    {
        this.filterName = filterName;
    }

    public Event getEvent()
    {
        return event;
    }

    public void setEvent(Event event)
    {
        this.event = event;
    }

    public long getOrgId()
    {
        return orgId;
    }

    public void setOrgId(long orgId)
    {
        this.orgId = orgId;
    }

    public UUID getOrgUuid()
    {
        return orgUuid;
    }

    public void setOrgUuid(UUID orgUuid)
    {
        this.orgUuid = orgUuid;
    }

    public Date getAt()
    {
        return at;
    }

    public void setAt(Date at)
    {
        this.at = at;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // instanceof also returns false for null and accepts subclasses of EventSuppression.
        if (!(o instanceof EventSuppression))
        {
            return false;
        }

        @SuppressWarnings("PMD.CommentRequired")
        EventSuppression that = (EventSuppression) o;

        // The event is compared by its UUID only, and a null event equals only another null event.
        // For example, the same event loaded as two different Event objects with the same UUID
        // still counts as equal.
        boolean equals = Objects.equals(rootEventUuid, that.rootEventUuid) && Objects.equals(suppressionFilterUuid,
                that.suppressionFilterUuid)
                && Objects.equals(event != null ? event.getUUID() : null, that.event != null ? that.event.getUUID() :
                null) && Objects.equals(orgUuid, that.orgUuid);

        return equals;
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the four values that equals compares, so equal records always get equal
        // hash codes, as HashSet and HashMap require.
        return Objects.hash(rootEventUuid, suppressionFilterUuid, event != null ? event.getUUID() : null, orgUuid);
    }
}
