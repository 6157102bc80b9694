/*
 * Plugs email devices into the shared device synchronization base class. New model objects are
 * EmailDevice instances already typed as EMAIL, and the model class and device type reported to
 * the base class are the email ones.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.EmailDevice;

public class DataSyncEmailServiceImpl
    extends AbstractDeviceDataSynchronizationService {

    public DataSyncEmailServiceImpl() {
        super();
    }

    @Override
    public Object getNewModelObject() {

        EmailDevice emailDevice = new EmailDevice();
        emailDevice.setType(DeviceType.EMAIL);
        return emailDevice;

    }

    @Override
    public Class<EmailDevice> getModelObjectClass() {
        return EmailDevice.class;
    }
    
    @Override
    protected DeviceType getDeviceType() {
        return DeviceType.EMAIL;
    }

}
