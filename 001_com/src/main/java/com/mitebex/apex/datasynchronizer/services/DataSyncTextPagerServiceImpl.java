package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.TextPagerDevice;

/**
 * Service for persisting Device data that has been parsed out of
 * a datasource.
 *
 */
public class DataSyncTextPagerServiceImpl extends AbstractDeviceDataSynchronizationService {

    /**
     * Creates a new text pager Device object.
     */
    public Object getNewModelObject() {

        // The device type is set on creation so it matches getDeviceType.
        TextPagerDevice textPagerDevice = new TextPagerDevice();
        textPagerDevice.setType(DeviceType.TEXT_PAGER);
        return textPagerDevice;

    }

    public Class<TextPagerDevice> getModelObjectClass() {
        return TextPagerDevice.class;
    }

    protected DeviceType getDeviceType() {
        return DeviceType.TEXT_PAGER;
    }
}
