/*
 * Configures the device synchronization base for instant-message devices: new objects are
 * InstantMsgDevice instances already typed as IM, and getDeviceType reports the same IM type, so
 * the two stay consistent.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.InstantMsgDevice;

public class DataSyncIMServiceImpl extends AbstractDeviceDataSynchronizationService {

    @Override
    public Object getNewModelObject()
    {
    	InstantMsgDevice instantMsgDevice = new InstantMsgDevice();
    	instantMsgDevice.setType(DeviceType.IM);
    	return instantMsgDevice; 
    } 

	@Override
	public Class<InstantMsgDevice> getModelObjectClass() {
		return InstantMsgDevice.class;
	}

	@Override
	protected DeviceType getDeviceType() {
		return DeviceType.IM;
	}

}
