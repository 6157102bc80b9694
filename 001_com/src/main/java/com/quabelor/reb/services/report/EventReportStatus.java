/*
 * A model object holding an event id and a count of callbacks sent, with plain getters and
 * setters. getModelClass returns EventReportStatus.class, so the AlarmPointModelObject base works
 * with this concrete type.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * Stores the event report status of an event: the number of callbacks sent for it.
 */
public class EventReportStatus extends AlarmPointModelObject {
    private static final long serialVersionUID = 6912761014176106400L;
    private long eventId;
    private long numCallbackSent;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getNumCallbackSent() {
        return numCallbackSent;
    }

    public void setNumCallbackSent(long numCallbackSent) {
        this.numCallbackSent = numCallbackSent;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return EventReportStatus.class;
    }

}
