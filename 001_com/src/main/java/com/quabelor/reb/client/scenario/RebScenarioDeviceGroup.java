package com.quabelor.reb.client.scenario;

import com.quabelor.reb.client.common.AbstractFormDeviceGroup;
import com.quabelor.reb.client.panel.DeviceGroupType;

/**
 * This class is meant to represent specific device groups associated with a particular Scenario. 
 *
 */
public class RebScenarioDeviceGroup extends AbstractFormDeviceGroup
{

	/**
	 * Constructors only forward to AbstractFormDeviceGroup; a group is keyed by its
	 * DeviceGroupType.
	 */
	private static final long serialVersionUID = -1L;
	
	
	/**
	 * Creates an instance of a specific device group. 
	 * 
	 * @param groupType  The type of group.
	 * @param selected  Determines whether this group has been selected.
	 * @param visible  Determines whether this group is visible.
	 */
	public RebScenarioDeviceGroup(DeviceGroupType groupType, boolean selected, boolean visible) 
	{
		super(groupType, selected, visible);
	}

	
	/**
	 * Creates an instance of a specific device group. When calling this constructor,
	 * visible is automatically set to true.
	 * 
	 * @param groupType  The type of group.
	 * @param selected  Determines whether this group has been selected.
	 */
	public RebScenarioDeviceGroup(DeviceGroupType groupType, boolean selected) 
	{
		// Visible defaults to true here, so callers only need to pass the selected state.
		this(groupType, selected, true);
	}
	
	
	/**
	 * Creates an empty instance using the superclass defaults.
	 */
	public RebScenarioDeviceGroup() 
	{
	}
	
	
}
