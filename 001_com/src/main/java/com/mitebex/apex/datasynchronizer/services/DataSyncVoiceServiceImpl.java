/*
 * Synchronizes VOICE devices through the shared device base class; it supplies only a blank
 * VoiceDevice typed VOICE, the model class and the matching device type.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.VoiceDevice;

public class DataSyncVoiceServiceImpl extends AbstractDeviceDataSynchronizationService
{
	public Object getNewModelObject()
	{
		VoiceDevice voiceDevice = new VoiceDevice();
		voiceDevice.setType(DeviceType.VOICE);
		return voiceDevice;
	}

	public Class<VoiceDevice> getModelObjectClass()
	{
		return VoiceDevice.class;
	}

	protected DeviceType getDeviceType()
	{
		return DeviceType.VOICE;
	}
}
