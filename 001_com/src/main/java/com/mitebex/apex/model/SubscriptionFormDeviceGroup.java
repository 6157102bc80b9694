/*
 * Describes a subscription form device group: a DeviceGroupType with selected and visible flags,
 * passed to AbstractFormDeviceGroup.
 */
package com.mitebex.apex.model;

import com.quabelor.reb.client.common.AbstractFormDeviceGroup;
import com.quabelor.reb.client.panel.DeviceGroupType;

public class SubscriptionFormDeviceGroup extends AbstractFormDeviceGroup
{
	private static final long serialVersionUID = -1L;

	public SubscriptionFormDeviceGroup(DeviceGroupType groupType, boolean selected, boolean visible)
	{
		super(groupType, selected, visible);
	}

	public SubscriptionFormDeviceGroup(DeviceGroupType groupType, boolean selected)
	{
		// When visibility is left out, the group is visible.
		this(groupType, selected, true);
	}

	public SubscriptionFormDeviceGroup()
	{
		super();
	}
}
