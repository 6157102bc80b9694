/*
 * Accumulates totals sent per device along with a grand total, then derives each device's share as
 * a percentage string rounded to one decimal place. addDeviceTotals may be called repeatedly for
 * the same device and adds to its running total. The percentage map is rebuilt from the current
 * totals each time getDeviceTotalPercentage is read, so totals and percentages stay in step.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

import java.util.HashMap;
import java.util.Map;

/**
 * The dto represenst total per devices.
 *
 */
public class DeviceTotalDTO extends AbstractEventReportCardDTO {
    
    private static final long serialVersionUID = -5463350559926104692L;

    // Total (value) per device (key).
    private Map<String, Long> deviceTotal = new HashMap<String, Long>();

    // The percentage (value) of total sent per device (key).
    private Map<String, String> deviceTotalPercentage = new HashMap<String, String>();
    
    // Total sent to all devices.
    private long grandTotal;

    
    /**
     * Adds to both the device entry and grandTotal. For example, adding 3 and then 2 for the same
     * device leaves that device at 5 and raises grandTotal by 5.
     */
    public void addDeviceTotals(String device, long total) {
        if (deviceTotal.containsKey(device)) {
            Long currentTotal = deviceTotal.get(device);
            deviceTotal.put(device, currentTotal + total);
        } else {
            deviceTotal.put(device, total);
        }
        grandTotal += total;
    }
    
    /**
     * Every device except the last one visited gets its own rounded share; the last gets 100 minus
     * the sum of the others, so the shares add to 100. For totals 1, 1 and 1 this gives 33.3, 33.3
     * and 33.4. Which device takes the remainder depends on HashMap iteration order. With a zero
     * grand total nothing is written, and entries from an earlier call are overwritten, not
     * cleared.
     */
    public void populateDeviceTotalPercentage() {
        if (grandTotal != 0) {
            int count = 0;
            float totalPercentage = 0;
            
            // Set percentage per device
            for (Map.Entry<String, Long> device: deviceTotal.entrySet()) {
                count++;
                
                if (count != deviceTotal.size()) {
                    float percentage = roundToOneDecimalPoint((HUNDRED_PERCENT * device.getValue()) / grandTotal);
                    totalPercentage += percentage;
                    
                    deviceTotalPercentage.put(device.getKey(), String.valueOf(percentage));
                }
                else {
                    // set the last device
                    float percentageLeft = roundToOneDecimalPoint(HUNDRED_PERCENT - totalPercentage);
                    deviceTotalPercentage.put(device.getKey(), String.valueOf(percentageLeft));
                }
            }
        }
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("\nDeviceTotalDTO: \n");
        result.append("grandTotal: ").append(grandTotal).append("\n");
        result.append("deviceTotal: ").append("\n");
        for (Map.Entry<String, Long> device: deviceTotal.entrySet()) {
            result.append(device.getKey()).append(" - ").append(device.getValue()).append("\n");
        }
        result.append("deviceTotalPercentage: ").append("\n");
        for (Map.Entry<String, String> device: deviceTotalPercentage.entrySet()) {
            result.append(device.getKey()).append(" - ").append(device.getValue()).append("\n");
        }
        
        return result.toString();
    }
    
    public Map<String, Long> getDeviceTotal() {
        return deviceTotal;
    }

    /**
     * Recomputes on every call, so totals added after an earlier call are reflected.
     */
    public Map<String, String> getDeviceTotalPercentage() {
        // populate the percentage
        populateDeviceTotalPercentage();
        
        return deviceTotalPercentage;
    }

    public long getGrandTotal() {
        return grandTotal;
    }
    
}
