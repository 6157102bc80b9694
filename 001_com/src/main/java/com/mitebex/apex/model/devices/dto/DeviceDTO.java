/*
 * Plain holder for the fields shared by device transfer objects: type, name and status as strings,
 * a test status and a sequence number. It is filled either through the five-argument constructor
 * or from a Device through initFromSourceDevice. The push-device subclasses call
 * initFromSourceDevice before adding their own fields.
 */
package com.mitebex.apex.model.devices.dto;

import com.mitebex.apex.model.Device;

public class DeviceDTO {

    private String deviceType;

    /**
     * Name and status are protected, unlike type, test status and sequence, so subclasses can
     * reach them directly.
     */
    protected String deviceName;

    protected String deviceStatus;

    private String testStatus;
    
    private int sequence;
    
    public DeviceDTO() {
    }

    public DeviceDTO(String deviceType, String deviceName, String deviceStatus, String testStatus, int sequence){
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.deviceStatus = deviceStatus;
        this.testStatus = testStatus;
        setSequence(sequence);
    }
    
    /**
     * Turns each value into a string: the type through toString, the name from the device name
     * object and the status through its formatted name. testStatus is left unchanged. The source
     * and its type, name and status must be non-null, or a NullPointerException is thrown.
     */
    public void initFromSourceDevice(Device source) {
        setDeviceType(source.getType().toString());
        setDeviceName(source.getDeviceName().getName());
        setDeviceStatus(source.getStatus().getFormattedName());
        setSequence(source.getSequence());
    }

    public String getDeviceName() {
        return deviceName;
    }
    
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    
    public String getDeviceStatus(){
        return deviceStatus;
    }
    
    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
    
    public String getDeviceType(){
        return deviceType;
    }
    
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    
    /**
     * There is no setter, so the value comes only from the five-argument constructor.
     */
    public String getTestStatus(){
        return testStatus;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
