/*
 * Turns a two-cell query row into a device name and a count. A null or short row, or a cell of the
 * wrong type, leaves the name null and the count zero.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

public class DeviceTotalAuditData {

    private static final int NUM_OF_QUERY_FIELDS = 2;
    
    String deviceName;
    long count;
    
    public DeviceTotalAuditData(Object[] column) {
        if (column != null && column.length >= NUM_OF_QUERY_FIELDS) {
            Object deviceNameObj = column[0];
            Object countObj = column[1];

            if (deviceNameObj instanceof String) {
                this.deviceName = (String) deviceNameObj;
            }
            // Any Number is accepted and narrowed with longValue.
            if (countObj instanceof Number) {
                this.count = ((Number) countObj).longValue();
            }
        }
    }
    
    public String getDeviceName() {
        return deviceName;
    }

    public long getCount() {
        return count;
    }
        
}
