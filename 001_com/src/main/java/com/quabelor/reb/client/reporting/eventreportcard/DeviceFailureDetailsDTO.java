/*
 * Serializable record of one device failure for display: a target name, the failure device's type,
 * name and details, and the default device's type, name and details. Values are set only through
 * the seven-argument constructor and read through getters; the no-argument constructor leaves
 * every field null.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

public class DeviceFailureDetailsDTO extends AbstractEventReportCardDTO {

    private static final long serialVersionUID = 2996597482605019672L;
    
    private String targetName;
    
    private String defaultDeviceType;
    private String defaultDeviceName;
    private String defaultDeviceDetails;

    private String failureDeviceType;
    private String failureDeviceName;
    private String failureDeviceDetails;
    
    public DeviceFailureDetailsDTO() {
    }
    
    /**
     * The argument order puts the default device's three values before the failure device's, the
     * reverse of the column order in DeviceFailureAuditData. Code that maps one of these types to
     * the other must swap the two groups, or the devices will be mislabelled.
     */
    public DeviceFailureDetailsDTO(String targetName,
            String defaultDeviceType, String defaultDeviceName, String defaultDeviceDetails,
            String failureDeviceType, String failureDeviceName, String faluireDeviceDetails) {
        this.targetName = targetName;
        this.defaultDeviceType = defaultDeviceType;
        this.defaultDeviceName = defaultDeviceName;
        this.defaultDeviceDetails = defaultDeviceDetails;
        this.failureDeviceType = failureDeviceType;
        this.failureDeviceName = failureDeviceName;
        this.failureDeviceDetails = faluireDeviceDetails;
    }

    @Override
    public String toString() {
        // Each field goes on its own labelled line, and a null field prints as the text "null".
        StringBuilder result = new StringBuilder("\nDeviceFailureDetailsDTO: \n");
        result.append("targetName: ").append(targetName).append("\n");
        result.append("defaultDeviceType: ").append(defaultDeviceType).append("\n");
        result.append("defaultDeviceName: ").append(defaultDeviceName).append("\n");
        result.append("defaultDeviceDetails: ").append(defaultDeviceDetails).append("\n");
        result.append("failureDeviceType: ").append(failureDeviceType).append("\n");
        result.append("failureDeviceName: ").append(failureDeviceName).append("\n");
        result.append("failureDeviceDetails: ").append(failureDeviceDetails).append("\n");
        return result.toString();
    }

    
    public String getTargetName() {
        return targetName;
    }

    
    public String getDefaultDeviceName() {
        return defaultDeviceName;
    }

    
    public String getDefaultDeviceDetails() {
        return defaultDeviceDetails;
    }


    public String getFailureDeviceName() {
        return failureDeviceName;
    }


    public String getFailureDeviceDetails() {
        return failureDeviceDetails;
    }


    public String getDefaultDeviceType() {
        return defaultDeviceType;
    }


    public String getFailureDeviceType() {
        return failureDeviceType;
    }
    
}
