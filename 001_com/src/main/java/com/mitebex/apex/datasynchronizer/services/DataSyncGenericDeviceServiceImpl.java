/*
 * Plugs generic devices into the shared device synchronization base class. New model objects are
 * GenDevice instances already typed as GENERIC, and the model class and device type reported to
 * the base class match them.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.GenDevice;

public class DataSyncGenericDeviceServiceImpl
    extends AbstractDeviceDataSynchronizationService {

    public DataSyncGenericDeviceServiceImpl() {
        super();
    }

    @Override
    protected DeviceType getDeviceType() {
        return DeviceType.GENERIC;
    }

    @Override
    public Object getNewModelObject() {

        GenDevice genericDevice = new GenDevice();
        genericDevice.setType(DeviceType.GENERIC);
        return genericDevice;

    }

    @Override
    public Class<GenDevice> getModelObjectClass() {
        return GenDevice.class;
    }

}
