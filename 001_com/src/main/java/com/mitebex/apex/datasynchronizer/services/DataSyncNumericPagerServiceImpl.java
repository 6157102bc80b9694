/*
 * Configures the device synchronization base for numeric pagers: new objects are
 * NumericPagerDevice instances already typed as NUMERIC_PAGER, and getDeviceType reports the same
 * type, so the two stay consistent.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.NumericPagerDevice;

public class DataSyncNumericPagerServiceImpl extends AbstractDeviceDataSynchronizationService {

    @Override
    public Object getNewModelObject()
    {
    	NumericPagerDevice numericPagerDevice = new NumericPagerDevice();
    	numericPagerDevice.setType(DeviceType.NUMERIC_PAGER);
    	return numericPagerDevice; 
    }    

	@Override
	public Class<NumericPagerDevice> getModelObjectClass() {
		return NumericPagerDevice.class;
	}

	@Override
	protected DeviceType getDeviceType() {
		return DeviceType.NUMERIC_PAGER;
	}

}
