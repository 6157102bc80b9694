package com.quabelor.reb.client.scenario;

import com.quabelor.reb.client.common.AbstractFormDevice;

/**
 * This class is meant to represent specific devices associated with a particular Scenario. 
 *
 */
public class RebScenarioDevice extends AbstractFormDevice
{
	/**
	 * Constructors only forward to AbstractFormDevice; a device is identified by its organization
	 * device id.
	 */
	private static final long serialVersionUID = -1L;

	
	/**
	 * Creates an instance of a specific device.
	 * 
	 * @param orgDeviceId  The organization device id associated with this device.
	 * @param selected  Determines whether this device has been selected.
	 * @param visible  Determines whether this device is visible.
	 */
	public RebScenarioDevice(long orgDeviceId, boolean selected, boolean visible) 
	{
		super(orgDeviceId, selected, visible);
	}

	
	/**
	 * Creates an instance of a specific device. When calling this constructor,
	 * visible is automatically set to true.
	 * 
	 * @param orgDeviceId  The organization device id associated with this device.
	 * @param selected  Determines whether this device has been selected.
	 */
	public RebScenarioDevice(long orgDeviceId, boolean selected) 
	{
		// Visible defaults to true here, so callers only need to pass the selected state.
		this(orgDeviceId, selected, true);
	}
	
	
	/**
	 * Creates an empty instance using the superclass defaults.
	 */
	public RebScenarioDevice()
	{
	}
}
