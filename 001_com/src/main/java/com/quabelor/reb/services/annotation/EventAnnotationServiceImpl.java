/*
 * Implements EventAnnotationService by forwarding every call unchanged to an EventAnnotationDAO,
 * adding no logic or caching of its own.
 */
package com.quabelor.reb.services.annotation;

import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.server.annotation.EventAnnotation;
import com.quabelor.reb.server.annotation.EventAnnotationActivity;

import java.util.List;
import java.util.Map;

public class EventAnnotationServiceImpl implements EventAnnotationService
{
    /**
     * Must be set through the setter before any service method runs; until then each call throws
     * NullPointerException.
     */
    private EventAnnotationDAO eventAnnotationDAO;

    public void setEventAnnotationDAO(EventAnnotationDAO eventAnnotationDAO)
    {
        this.eventAnnotationDAO = eventAnnotationDAO;
    }

    public EventAnnotationDAO getEventAnnotationDAO()
    {
        return eventAnnotationDAO;
    }

    @Override
    public void save(EventAnnotation eventAnnotation)
    {
        eventAnnotationDAO.save(eventAnnotation);
    }

    @Override
    public Map<Long, EventAnnotationActivity> getEventAnnotationActivities(List<Long> eventIds)
    {
        return eventAnnotationDAO.getEventAnnotationActivities(eventIds);
    }

    @Override
    public BufferedResults<EventAnnotation> findEventAnnotations(long eventId, String column, String searchTerm, int startIndex, int bufferSize, boolean ascending)
    {
        return eventAnnotationDAO.findEventAnnotations(eventId, column, searchTerm, startIndex, bufferSize, ascending);
    }
}
