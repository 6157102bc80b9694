/*
 * Passes an organisation device id and its selected and visible flags to the shared form-device
 * base. The two-argument constructor makes the device visible by default.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.common.AbstractFormDevice;

public class MessagePanelDevice extends AbstractFormDevice
{
	
	private static final long serialVersionUID = -1L;

	public MessagePanelDevice(long orgDeviceId, boolean selected, boolean visible)
	{
		super(orgDeviceId, selected, visible);
	}
	
	public MessagePanelDevice(long orgDeviceId, boolean selected)
	{
		this(orgDeviceId, selected, true);
	}
	
	public MessagePanelDevice()
	{
	}

}
