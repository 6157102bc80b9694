/*
 * Synchronizes VOICE_IVR devices through the shared device base class, supplying only a blank
 * VoiceIVRDevice typed VOICE_IVR, its model class and the matching device type.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.VoiceIVRDevice;

public class DataSyncVoiceIVRServiceImpl extends AbstractDeviceDataSynchronizationService
{
	public Object getNewModelObject()
	{
		VoiceIVRDevice voiceDevice = new VoiceIVRDevice();
		voiceDevice.setType(DeviceType.VOICE_IVR);
		return voiceDevice;
	}

	public Class<VoiceIVRDevice> getModelObjectClass()
	{
		return VoiceIVRDevice.class;
	}

	protected DeviceType getDeviceType()
	{
		return DeviceType.VOICE_IVR;
	}
}
