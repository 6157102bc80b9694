package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.apex.model.engines.providers.UserServiceProvider;

/**
 * The interface allows a script to perform actions on the device object such as validate it, override
 * its address, or disable it.
 * 
 */
public interface DeviceScriptObject extends RecipientScriptObject {

    /**
     * Marks the Device object as validated.
     */
    public void validate();

    /**
     * Returns true if the device has been overridden.
     */
    public boolean hasDeviceOverride();

    /**
     * Sets the device override values if both values are valid (i.e. not null or empty). If either
     * value is invalid, nothing is set.
     * 
     * @param overrideAddress
     *            the device address to override
     * @param overrideServiceProvider
     *            the name of the service provider to use in the override
     * @return indication that the override values were set (true) or not (false) because at least
     *         one of the values was invalid (null or empty).
     */
    public boolean setDeviceOverride(String overrideAddress, String overrideServiceProvider);

    /**
     * Gets the current device address override. A null or empty value will be returned if the device
     * address has not been overridden.
     * 
     * @return device address override or null.
     */
    public String getDeviceAddressOverride();

    /**
     * Gets the current device provider override. A null or empty value will be returned if the
     * device provider has not been overridden.
     * 
     * @return device provider override or null.
     */
    public UserServiceProvider getDeviceProviderOverride();

    /**
     * Marks the device object as disabled.
     */
    public void disableDevice();

    /**
     * Returns true if the device has not been disabled.
     */
    public boolean isDeviceActive();
}
