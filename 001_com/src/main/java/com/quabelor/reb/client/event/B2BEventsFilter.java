package com.quabelor.reb.client.event;

/**
 * All four flags default to false, so a new filter excludes archived, system and suppressed events
 * and does not limit results to the caller's own events.
 */
public class B2BEventsFilter extends EventsFilter
{
    private static final long serialVersionUID = -7737110194833108763L;
    private boolean archivedEvents;
    private boolean includeSystemEvents;
    private boolean includeSuppressedEvents;
    private boolean isMyEvents;

    /** Indicates if the result set should include only archived events. Default is false. */
    public boolean isArchivedEvents()
    {
        return archivedEvents;
    }

    /** Sets if the result set should include only archived events. Default is false. */
    public void setArchivedEvents(boolean archivedEvents)
    {
        this.archivedEvents = archivedEvents;
    }

    /** Indicates if the result set should include system messages. Default is false. */
    public boolean isIncludeSystemEvents()
    {
        return includeSystemEvents;
    }

    /** Sets if the result set should include system messages. Default is false. */
    public void setIncludeSystemEvents(boolean includeSystemEvents)
    {
        this.includeSystemEvents = includeSystemEvents;
    }

    /**
     * The field is named isMyEvents while the accessors are isMyEvents and setMyEvents, so
     * bean-style property tools see the property as "myEvents".
     */
    public boolean isMyEvents()
    {
        return isMyEvents;
    }

    public void setMyEvents(boolean myEvents)
    {
        isMyEvents = myEvents;
    }

    /**
     * Indicates if the result set should include suppressed events.
     * Default is false.
     *
     * @return true if the result set should include suppressed events, false if not.
     */
    public boolean isIncludeSuppressedEvents()
    {
        return includeSuppressedEvents;
    }

    /**
     * Sets the value for includeSuppressedEvents.
     *
     * @param includeSuppressedEvents true if the result set should include suppressed events, false if not.
     * @see #isIncludeSuppressedEvents()
     */
    public void setIncludeSuppressedEvents(boolean includeSuppressedEvents)
    {
        this.includeSuppressedEvents = includeSuppressedEvents;
    }
}
