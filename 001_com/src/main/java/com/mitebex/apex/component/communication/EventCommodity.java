package com.mitebex.apex.component.communication;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventTemplate;

/**
 * Data holder for dynamic communication hierarchy.  This derives the commodity class for the purpose of holding
 * event information.
 */
public class EventCommodity extends Commodity {

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Event.
     */
    private Event event;

    /**
     * Event template.
     */
    private EventTemplate eventTemplate;

    /**
     * Constructor.
     */
    public EventCommodity() {
    }

    /**
     * Get the event.
     *
     * @return event
     */
    public Event getEvent() {
        // Not part of Commodity equality, which compares only the type and the data map.
        return event;
    }

    /**
     * Set the event.
     *
     * @param event event
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Get the event template.
     *
     * @return event template
     */
    public EventTemplate getEventTemplate() {
        return eventTemplate;
    }

    /**
     * Set the event template.
     *
     * @param et event template
     */
    public void setEventTemplate(EventTemplate et) {
        eventTemplate = et;
    }

    /**
     * Get the type.
     *
     * @return type
     */
    @Override
    public CommodityType getCommodityType() {
        return CommodityType.EVENT;
    }

    @Override
    public String toString() {
        // Leaves out the commodity data entirely and shows only the event and its template.
        return "EventCommodity{" +
                "event=" + event +
                ", eventTemplate=" + eventTemplate +
                '}';
    }
}
