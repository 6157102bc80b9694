/*
 * Turns one positional query row, an Object array, into a typed record of a person, that person's
 * target name, a failure device and a default device, each device with an id, type, name and
 * details. The constructor reads fixed column positions and copies a cell only when it has the
 * expected type, so a null or wrongly typed cell leaves that field null rather than throwing. A
 * row that is null or holds fewer than twelve cells leaves every field null, fullName included.
 * After construction the record is read-only through its getters.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

public class DeviceFailureAuditData {

    /**
     * Minimum row length; cells past index 11 are ignored.
     */
    private static final int NUM_OF_QUERY_FIELDS = 12;
    
    private Long personId;
    private String firstName;
    private String lastName;
    private String fullName;
    private String targetName;
    
    private Long failureDeviceId;
    private String failureDeviceType;
    private String failureDeviceName;
    private String failureDeviceDetails;
    
    private Long defaultDeviceId;
    private String defaultDeviceType;
    private String defaultDeviceName;
    private String defaultDeviceDetails;

    
    /**
     * Expected column layout: 0 person id, 1 first name, 2 last name, 3 target name; 4 to 7 are
     * the failure device id, type, name and details; 8 to 11 are the default device id, type, name
     * and details, in the same order.
     */
    public DeviceFailureAuditData(Object[] column) {
        if (column != null && column.length >= NUM_OF_QUERY_FIELDS) {
            Object personIdObj = column[0];
            Object firstNameObj = column[1];
            Object lastNameObj = column[2];
            Object targetNameObj = column[3];
            
            Object failureDeviceIdObj = column[4];
            Object failureDeviceTypeObj = column[5];
            Object failureDeviceNameObj = column[6];
            Object faluireDeviceDetailsObj = column[7];
            
            Object defaultDeviceIdObj = column[8];
            Object defaultDeviceTypeObj = column[9];
            Object defaultDeviceNameObj = column[10];
            Object defaultDeviceDetailsObj = column[11];

            
            // Any Number subtype is accepted and narrowed with longValue, so a database driver may
            // return Integer, Long or BigDecimal ids alike; a fractional value would lose its
            // fraction.
            if (personIdObj instanceof Number) {
                this.personId = ((Number) personIdObj).longValue();
            }
            if (firstNameObj instanceof String) {
                this.firstName = (String) firstNameObj;
            }
            if (lastNameObj instanceof String) {
                this.lastName = (String) lastNameObj;
            }
            if (targetNameObj instanceof String) {
                this.targetName = (String) targetNameObj;
            }
            
            if (failureDeviceIdObj instanceof Number) {
                this.failureDeviceId = ((Number) failureDeviceIdObj).longValue();
            }
            if (failureDeviceTypeObj instanceof String) {
                this.failureDeviceType = (String) failureDeviceTypeObj;
            }
            if (failureDeviceNameObj instanceof String) {
                this.failureDeviceName = (String) failureDeviceNameObj;
            }
            if (faluireDeviceDetailsObj instanceof String) {
                this.failureDeviceDetails = (String) faluireDeviceDetailsObj;
            }

            if (defaultDeviceIdObj instanceof Number) {
                this.defaultDeviceId = ((Number) defaultDeviceIdObj).longValue();
            }
            if (defaultDeviceTypeObj instanceof String) {
                this.defaultDeviceType = (String) defaultDeviceTypeObj;
            }
            if (defaultDeviceNameObj instanceof String) {
                this.defaultDeviceName = (String) defaultDeviceNameObj;
            }
            if (defaultDeviceDetailsObj instanceof String) {
                this.defaultDeviceDetails = (String) defaultDeviceDetailsObj;
            }

            // This is built only inside the length check, after both name fields have been read.
            // String concatenation turns a missing name into the text "null", so a row without a
            // first name yields "null " followed by the last name.
            this.fullName = firstName + " " + lastName;
        }
    }

    
    public Long getPersonId() {
        return personId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getTargetName() {
        return targetName;
    }

    public Long getFailureDeviceId() {
        return failureDeviceId;
    }

    public Long getDefaultDeviceId() {
        return defaultDeviceId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
    
    public String getFailureDeviceName() {
        return failureDeviceName;
    }


    public String getFailureDeviceDetails() {
        return failureDeviceDetails;
    }

    
    public String getDefaultDeviceName() {
        return defaultDeviceName;
    }


    public String getDefaultDeviceDetails() {
        return defaultDeviceDetails;
    }


    public String getFailureDeviceType() {
        return failureDeviceType;
    }


    public String getDefaultDeviceType() {
        return defaultDeviceType;
    }
}
