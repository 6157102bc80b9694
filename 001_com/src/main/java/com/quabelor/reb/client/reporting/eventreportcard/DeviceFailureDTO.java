/*
 * Holds the device failure part of an event report card: a list of per-failure detail records plus
 * two string sets, one of default emails and one of default devices. All three collections start
 * empty. The getters hand out the live instances, so callers can add to them directly, while the
 * setters replace them whole. toString walks all three in turn.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This dto represents a collection of all <code>DeviceFailureDetailsDTO</code>.
 * 
 */
public class DeviceFailureDTO extends AbstractEventReportCardDTO {

    private static final long serialVersionUID = -7591237011302363100L;
    
    // Collection of details of all device failures.
    private List<DeviceFailureDetailsDTO> deviceFailureDetails = new ArrayList<DeviceFailureDetailsDTO>();

    // Collection of emails of devices that have failed and been set to default email.
    private Set<String> deviceFailureDefaultEmails = new HashSet<String>();

    // Collection of devices that have failed and been set to default device.
    private Set<String> deviceFailureDefaultDevices = new HashSet<String>();

    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("\nDeviceFailureDTO: \n");
        // Details print in list order, but the two sets below print in HashSet order, which is
        // unspecified. Set entries are appended with no separator between them.
        for (DeviceFailureDetailsDTO d : deviceFailureDetails) {
            result.append(d.toString());
        }
        result.append("\ndeviceFailureDefaultEmails: \n");
        for (String s : deviceFailureDefaultEmails) {
            result.append(s);
        }
        result.append("\ndeviceFailureDefaultDevices: \n");
        for (String s : deviceFailureDefaultDevices) {
            result.append(s);
        }
        return result.toString();
    }
    
    public List<DeviceFailureDetailsDTO> getDeviceFailureDetails() {
        return deviceFailureDetails;
    }

    public Set<String> getDeviceFailureDefaultEmails() {
        return deviceFailureDefaultEmails;
    }

    
    /**
     * Stores the given list itself rather than a copy. Passing null makes toString throw a
     * NullPointerException when it iterates; the same holds for both set setters below.
     */
    public void setDeviceFailureDetails(List<DeviceFailureDetailsDTO> deviceFailureDetails) {
        this.deviceFailureDetails = deviceFailureDetails;
    }

    
    public void setDeviceFailureDefaultEmails(Set<String> deviceFailureDefaultEmails) {
        this.deviceFailureDefaultEmails = deviceFailureDefaultEmails;
    }

    
    public Set<String> getDeviceFailureDefaultDevices() {
        return deviceFailureDefaultDevices;
    }

    
    public void setDeviceFailureDefaultDevices(Set<String> deviceFailureDefaultDevices) {
        this.deviceFailureDefaultDevices = deviceFailureDefaultDevices;
    }    
    
}
