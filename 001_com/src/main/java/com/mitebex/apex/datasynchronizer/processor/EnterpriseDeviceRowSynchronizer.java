package com.mitebex.apex.datasynchronizer.processor;

/**
 * Row synchronizer for device rows, where the device is identified by its device_name field.
 */
public interface EnterpriseDeviceRowSynchronizer extends EnterpriseRowSynchronizer {
	
	// This is the key identifier of a device on a specific device type.
	public static final String DEVICE_NAME = "device_name";
	
	/**
	 * Returns the staging column name mapped to DEVICE_NAME.
	 */
	public String getDeviceNameField();
	public String getDeviceNameValue();
		
}
