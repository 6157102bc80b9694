/*
 * Checks a new device before a call whose name starts with saveOrUpdateDevice and whose first
 * argument is a Device. A device with an owner must keep that owner within the licensed number of
 * devices per user; otherwise an AlarmPointLicenseViolatedException blocks the call. The device
 * service is looked up by bean name each time it is needed.
 */
package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.licensing.LogMessages;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.services.view.DeviceService;

import java.lang.reflect.Method;

/**
 * Refuses to save a new device when its owner already has the licensed number of devices per user.
 */
public class NumberOfDevicesPerUserLicenseInterceptor extends LicenseInterceptor {

    public void before(final Method method, final Object[] args, final Object target) throws Throwable {
        if (!method.getName().startsWith("saveOrUpdateDevice") || args.length == 0 || !(args[0] instanceof Device)) {
            return;
        }
        Device device = (Device) args[0];
        // An id of 0 marks a device that is not yet saved. Saved devices, and devices without an
        // owner, pass unchecked.
        if (device.getId() != 0 || device.getOwner() == null) {
            return;
        }
        License license = getLicense(LicensedComponent.NUMBER_OF_DEVICES_PER_USER);
        if (license == null) {
            // A missing licence allows no devices, so the message reports a limit of 0.
            throw new AlarmPointLicenseViolatedException(logString(LogMessages.DEVICE_EXCEED, "0"));
        }
        // The owner's count is read before the save, so it does not include this device.
        if (!license.isUnlimited() && license.meetsOrExceedsValue(getDeviceService().getDeviceCount(device.getOwner()))) {
            throw new AlarmPointLicenseViolatedException(logString(LogMessages.DEVICE_EXCEED, license.getValue().toString()));
        }
    }

    public void afterReturning(final Object returnValue, final Method method, final Object[] args, final Object target)
            throws Throwable {
        // nothing to check once the device is saved
    }

    public DeviceService getDeviceService() {
        return (DeviceService) getBean("deviceService");
    }
}
