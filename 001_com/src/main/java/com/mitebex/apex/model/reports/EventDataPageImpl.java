/*
 * Holds an event id, an incident id, a timestamp and a list of EventDataBag entries that can be
 * added to, replaced or sorted.
 */
package com.mitebex.apex.model.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDataPageImpl implements EventDataPage {

	private String timeStamp;
    private String incidentId;
    private String eventId;
    private List<EventDataBag> eventData = new ArrayList<EventDataBag>();
    
	@Override
	public String getEventId() {
		return eventId;
	}

	@Override
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public String getIncidentId() {
		return incidentId;
	}

	@Override
	public void setIncidentId(String incidentId) {
		this.incidentId = incidentId;
	}

	@Override
	public List<EventDataBag> getEventData() {
		// Each read re-sorts the stored list in place by key, ignoring case, which undoes any
		// order set by sortEventData; a null bag in the list makes the comparator throw.
		Collections.sort(eventData, EventDataBag.getDefaultComparator());
		return eventData;
	}

	@Override
	public void setEventData(List<EventDataBag> eventData) {
		// Keeps the caller's list itself, so later sorts reorder that list; a null list makes
		// getEventData, sortEventData and addEventDataBag throw.
		this.eventData = eventData;
	}

	@Override
	public void sortEventData(boolean ascending) {
		// Sorts with the locale-aware comparator, but the next getEventData call re-sorts with the
		// default one.
		Collections.sort(eventData, new EventDataBagComparator(ascending));		
	}
		
	@Override
	public void addEventDataBag(EventDataBag bag) {
		eventData.add(bag);	
	}

	@Override
	public String getTimeStamp() {
		return timeStamp;
	}

	@Override
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}


}
