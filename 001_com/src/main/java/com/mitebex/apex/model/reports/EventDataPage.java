/*
 * Contract for a page of event data: event and incident ids, a timestamp string, and a list of
 * key/value bags that can be added to, replaced or sorted by key.
 */
package com.mitebex.apex.model.reports;

import java.util.List;

public interface EventDataPage {
	public String getEventId();
	
	public void setEventId(String eventId);

    public String getIncidentId();
    
    public void setIncidentId(String incidentId);

    public List<EventDataBag> getEventData();
    
    public void setEventData(List<EventDataBag> eventData);
    
    public void addEventDataBag(EventDataBag bag); 
    
    public void sortEventData(boolean ascending);
    
    public String getTimeStamp();

    public void setTimeStamp(String timeStamp);
}
