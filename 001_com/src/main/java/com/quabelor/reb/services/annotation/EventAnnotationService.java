/*
 * Declares the annotation operations offered to callers: saving one annotation, per-event activity
 * for a list of event ids, and a searchable, sortable page of one event's annotations.
 */
package com.quabelor.reb.services.annotation;

import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.server.annotation.EventAnnotation;
import com.quabelor.reb.server.annotation.EventAnnotationActivity;

import java.util.List;
import java.util.Map;

public interface EventAnnotationService
{
    public void save(EventAnnotation eventAnnotation);

    public Map<Long, EventAnnotationActivity> getEventAnnotationActivities(List<Long> eventIds);

    public BufferedResults<EventAnnotation> findEventAnnotations(long eventId, String column, String searchTerm, int startIndex, int bufferSize, boolean isAscending);
}
