/*
 * Device synchronization for BES devices, supplying the device type that scopes all inherited
 * lookups, plus the class and blank instance used for new records.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.devices.BESDevice;
import com.mitebex.apex.model.devices.DeviceType;

public class DataSyncBESDeviceServiceImpl extends AbstractDeviceDataSynchronizationService {

    @Override
    protected DeviceType getDeviceType() {
        return DeviceType.BES;
    }

    @Override
    public Object getNewModelObject() {
        final BESDevice di = new BESDevice();
        di.setType(DeviceType.BES);
        return di;
    }

    @Override
    public Class<BESDevice> getModelObjectClass() {
        return BESDevice.class;
    }

}
