package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.devices.DeviceType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

/**
 * Enumeration for device types that are used when selecting or filtering lists of devices.
 */
public enum DeviceFilterType
{
	/**
	 * Includes all device types
	 */
	ALL,

	/**
	 * Includes all mobile devices
	 */
	MOBILE,

	/**
	 * Includes all voice devices
	 */
	VOICE,

	/**
	 * All other devices
	 */
	OTHER;

	/**
	 * Get a list of all of the device types for an enumeration of filter types
	 * @param filterType filter type enumeration
	 * @return list of device types
	 */
	public List<DeviceType> getDeviceTypes(final DeviceFilterType filterType)
	{
		// The result is built on each call from the argument, not from this constant, so any
		// constant can serve as the receiver.
		final List<DeviceType> types = new ArrayList<>();
		switch (filterType)
		{
			// ALL is its own list, not a merge of the others: it leaves out the push, Teams and
			// Slack types that MOBILE and OTHER include.
			case ALL:
				types.add(DeviceType.BES);
				types.add(DeviceType.TEXT_PHONE);
				types.add(DeviceType.NUMERIC_PAGER);
				types.add(DeviceType.TEXT_PAGER);
				types.add(DeviceType.VOICE);
				types.add(DeviceType.EMAIL);
				types.add(DeviceType.IM);
				types.add(DeviceType.GENERIC);
				types.add(DeviceType.FAX);
				types.add(DeviceType.VOICE_IVR);
				break;
			// VOICE lists only VOICE, even though getFilterType maps VOICE_IVR to VOICE too.
			case VOICE:
				types.add(DeviceType.VOICE);
				break;
			case MOBILE:
				types.add(DeviceType.BES);
				types.add(DeviceType.TEXT_PHONE);
				types.add(DeviceType.NUMERIC_PAGER);
				types.add(DeviceType.TEXT_PAGER);
				types.add(DeviceType.APPLE_PUSH);
				types.add(DeviceType.ANDROID_PUSH);
				types.add(DeviceType.BLACKBERRY_PUSH);
				break;
			case OTHER:
				types.add(DeviceType.EMAIL);
				types.add(DeviceType.IM);
				types.add(DeviceType.GENERIC);
				types.add(DeviceType.FAX);
				types.add(DeviceType.MS_TEAMS);
				types.add(DeviceType.SLACK);
				break;
			default:
				throw new NotImplementedException("Unknown filter type");
		}

		return types;
	}

	/**
	 * Get the filter type for a device type
	 * @param deviceType device type
	 * @return device filter type
	 */
	public static DeviceFilterType getFilterType(final DeviceType deviceType)
	{
		// A device type with no case here falls through to the exception, so a new DeviceType
		// needs its own case.
		switch (deviceType)
		{
			case VOICE:
			case VOICE_IVR:
				return VOICE;
			case BES:
			case TEXT_PHONE:
			case NUMERIC_PAGER:
			case TEXT_PAGER:
			case APPLE_PUSH:
			case ANDROID_PUSH:
			case BLACKBERRY_PUSH:
				return MOBILE;
				
			case EMAIL:
			case IM:
			case GENERIC:
			case FAX:
			case MS_TEAMS:
			case SLACK:
				return OTHER;
		}

		// Also reached for any DeviceType constant not listed in the switch.
		throw new NotImplementedException("Unknown device type");
	}

	/**
	 * Gets the formatted filter type name
	 * @return formatted name
	 */
	public String getFormattedName()
	{
		String name;
		
		switch (this)
		{
			case ALL:
				name = "All Devices";
				break;
			case VOICE:
				name = "Voice";
				break;
			case MOBILE:
				name = "Mobile Text";
				break;
			case OTHER:
				name = "Email/Other";
				break;
			default:
				throw new NotImplementedException("Unknown filter type");
		}
		
		return name;
	}
}
