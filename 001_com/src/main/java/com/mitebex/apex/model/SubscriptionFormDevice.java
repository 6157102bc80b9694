/*
 * Describes a subscription form device: an org device id with selected and visible flags, all
 * handed to AbstractFormDevice.
 */
package com.mitebex.apex.model;

import com.quabelor.reb.client.common.AbstractFormDevice;

public class SubscriptionFormDevice extends AbstractFormDevice
{
	private static final long serialVersionUID = -1L;

	public SubscriptionFormDevice(long orgDeviceId, boolean selected, boolean visible)
	{
		super(orgDeviceId, selected, visible);
	}

	public SubscriptionFormDevice(long orgDeviceId, boolean selected)
	{
		// When visibility is left out, the device is visible.
		this(orgDeviceId, selected, true);
	}

	public SubscriptionFormDevice()
	{
		super();
	}
}
