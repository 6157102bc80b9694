/*
 * Serializable top-level container that bundles one event report card's delivery result, delivery
 * details, person totals and device totals. Each part is set and read on its own through setters
 * and getters. Nothing is built or validated here; callers assemble the parts, and any part never
 * set stays null.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

import java.io.Serializable;

/**
 * This dto represents the collection of all other Event Report Card DTO.
 * 
 */
public class EventReportCardDTO implements Serializable {

    private static final long serialVersionUID = -1812749487482665525L;
    
    private EventDeliveryResultDTO eventDeliveryResultDTO;
    
    private EventDeliveryDetailsDTO eventDeliveryDetailsDTO;

    private PersonTotalDTO personTotalDTO;
    
    private DeviceTotalDTO deviceTotalDTO;
    
    @Override
    public String toString() {
        // Appends each part's own toString in a fixed order: result, details, person totals, then
        // device totals. A part that is null appears as the text "null" rather than failing.
        // Printing the device totals does not compute their percentages, since that part's
        // toString reads its map without rebuilding it.
        StringBuilder result = new StringBuilder("\nEventReportCardDTO: \n");
        result.append(eventDeliveryResultDTO).append("\n");
        result.append(eventDeliveryDetailsDTO).append("\n");
        result.append(personTotalDTO).append("\n");
        result.append(deviceTotalDTO).append("\n");
        
        return result.toString();
    }
    
    public EventDeliveryResultDTO getEventDeliveryResultDTO() {
        return eventDeliveryResultDTO;
    }
    
    public EventDeliveryDetailsDTO getEventDeliveryDetailsDTO() {
        return eventDeliveryDetailsDTO;
    }


    public PersonTotalDTO getPersonTotalDTO() {
        return personTotalDTO;
    }


    public DeviceTotalDTO getDeviceTotalDTO() {
        return deviceTotalDTO;
    }


    public void setEventDeliveryResultDTO(EventDeliveryResultDTO eventDeliveryResultDTO) {
        this.eventDeliveryResultDTO = eventDeliveryResultDTO;
    }


    public void setEventDeliveryDetailsDTO(EventDeliveryDetailsDTO eventDeliveryDetailsDTO) {
        this.eventDeliveryDetailsDTO = eventDeliveryDetailsDTO;
    }


    public void setPersonTotalDTO(PersonTotalDTO personTotalDTO) {
        this.personTotalDTO = personTotalDTO;
    }


    public void setDeviceTotalDTO(DeviceTotalDTO deviceTotalDTO) {
        this.deviceTotalDTO = deviceTotalDTO;
    }
    
}
