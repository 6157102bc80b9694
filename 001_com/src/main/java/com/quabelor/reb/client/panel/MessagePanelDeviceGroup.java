/*
 * A device group entry for a message panel filter; its state lives in AbstractFormDeviceGroup, and
 * the two-argument constructor builds the group as visible.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.common.AbstractFormDeviceGroup;

public class MessagePanelDeviceGroup extends AbstractFormDeviceGroup
{
	private static final long serialVersionUID = -1L;
		
	public MessagePanelDeviceGroup(DeviceGroupType groupType, boolean selected, boolean visible) {
		super(groupType, selected, visible);
	}
	
	public MessagePanelDeviceGroup(DeviceGroupType groupType, boolean selected) {
		this(groupType, selected, true);
	}

	public MessagePanelDeviceGroup() {
		super();
	}
}
