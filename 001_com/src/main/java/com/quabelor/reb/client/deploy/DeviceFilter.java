/*
 * Keeps the devices offered for filtering a deployment, grouped by device group, and tracks which
 * ones are selected and visible. Devices are registered through addAvailableDevice, which indexes
 * each group by name and each supported device both by name and under its group. The update
 * methods then look entries up by name and flip flags on the shared DeviceName and DeviceNameGroup
 * objects, so a change shows through every index. The query methods scan the name index to read
 * those flags back.
 */
package com.quabelor.reb.client.deploy;

import com.google.common.collect.ImmutableList;
import com.mitebex.apex.model.devices.DeviceType;
import com.quabelor.reb.helper.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handler for the device filter selection option in the deployment panel
 *
 */
public class DeviceFilter implements Serializable {
	private static final long serialVersionUID = 452206043896953317L;
	// Only the supported device types.
	public static final List<DeviceType> SUPPORTED_DEVICE_TYPES = ImmutableList.of(DeviceType.EMAIL,
			DeviceType.TEXT_PHONE, DeviceType.TEXT_PAGER, DeviceType.VOICE, DeviceType.FAX, DeviceType.APPLE_PUSH,
			DeviceType.GENERIC, DeviceType.ANDROID_PUSH, DeviceType.BLACKBERRY_PUSH, DeviceType.VOICE_IVR,
			DeviceType.MS_TEAMS, DeviceType.SLACK);

	/**
	 * The lists hold the same DeviceName objects as availableDevices, in the order they were
	 * added, so a flag set through one map shows in the other.
	 */
	private Map<DeviceNameGroup, List<DeviceName>> availableDeviceNamesByGroup = new HashMap<>();
	private Map<String, DeviceNameGroup> availableDeviceGroups = new HashMap<>();
	private Map<String, DeviceName> availableDevices = new HashMap<>();
	private Map<Long, Boolean> storedDeviceIds = new HashMap<>();
	private boolean visible = true;

	/**
	 * The group is stored even when the device is null or of an unsupported type, so a group can
	 * exist with no entry in availableDeviceNamesByGroup. A device whose name is already present
	 * replaces the earlier one in the name map but is still appended to its group's list, so that
	 * list can hold both.
	 */
	public void addAvailableDevice(DeviceNameGroup deviceNameGroup, DeviceName deviceName) {
		this.availableDeviceGroups.put(deviceNameGroup.getName(), deviceNameGroup);
		if (deviceName != null && SUPPORTED_DEVICE_TYPES.contains(deviceName.getType())) {
			this.availableDevices.put(deviceName.getName(), deviceName);
			if (this.availableDeviceNamesByGroup.containsKey(deviceNameGroup)) {
				this.availableDeviceNamesByGroup.get(deviceNameGroup).add(deviceName);
			} else {
				List<DeviceName> names = new ArrayList<>();
				names.add(deviceName);
				this.availableDeviceNamesByGroup.put(deviceNameGroup, names);
			}
		}
	}

	/**
	 * A name that was never registered is ignored without error, as in the other update methods.
	 */
	public void updateSelectedDevice(String deviceName, boolean selected) {
		if (this.availableDevices.containsKey(deviceName)) {
			this.availableDevices.get(deviceName).setSelected(selected);
		}
	}

	public void updateSelectedDeviceGroup(String deviceGroupName, boolean selected) {
		if (this.availableDeviceGroups.containsKey(deviceGroupName)) {
			this.availableDeviceGroups.get(deviceGroupName).setSelected(selected);
		}
	}

	public void updateDeviceVisibility(String deviceName, boolean visible) {
		if (this.availableDevices.containsKey(deviceName)) {
			this.availableDevices.get(deviceName).setVisible(visible);
		}
	}

	public void updateDeviceGroupVisibility(String deviceGroupName, boolean visible) {
		if (this.availableDeviceGroups.containsKey(deviceGroupName)) {
			this.availableDeviceGroups.get(deviceGroupName).setVisible(visible);
		}
	}

	public void resetSelectedDevices() {
		for (Map.Entry<String, DeviceName> d : this.availableDevices.entrySet()) {
			d.getValue().setSelected(false);
		}
	}

	/**
	 * Joins a list of selected device names into a string.
	 * 
	 * @return a string containing comma separated device names
	 */
	public String getSelectedDeviceNamesAsString() {
		return ListUtil.listToString(getSelectedDeviceNames(), ",");
	}

	/**
	 * The order follows HashMap iteration and is not defined, and the list comes back empty when
	 * nothing is selected.
	 */
	public List<String> getSelectedDeviceNames() {
		List<String> selectedDeviceNames = new ArrayList<>();
		for (Map.Entry<String, DeviceName> d : this.availableDevices.entrySet()) {
			if (d.getValue().isSelected()) {
				selectedDeviceNames.add(d.getValue().getName());
			}
		}
		return selectedDeviceNames;
	}

	/**
	 * The ids go into a set, so devices that share an id appear once.
	 */
	public Set<Long> getSelectedDeviceNameIds() {
		Set<Long> selectedDeviceNameIds = new HashSet<>();
		for (Map.Entry<String, DeviceName> d : this.availableDevices.entrySet()) {
			if (d.getValue().isSelected()) {
				selectedDeviceNameIds.add(d.getValue().getId());
			}
		}
		return selectedDeviceNameIds;
	}

	/**
	 * The scan stops at the first selected device and gives false when no devices are registered.
	 */
	public boolean hasSelectedDevices() {
		boolean hasSelectedDevices = false;
		for (Map.Entry<String, DeviceName> d : this.availableDevices.entrySet()) {
			if (d.getValue().isSelected()) {
				hasSelectedDevices = true;
				break;
			}
		}
		return hasSelectedDevices;
	}

	public boolean hasVisibleDevices() {
		boolean hasVisibleDevices = false;
		for (Map.Entry<String, DeviceName> d : this.availableDevices.entrySet()) {
			if (d.getValue().isVisible()) {
				hasVisibleDevices = true;
				break;
			}
		}
		return hasVisibleDevices;
	}

	/**
	 * These getters hand out the live maps, so edits made by callers change this filter's state
	 * directly.
	 */
	public Map<DeviceNameGroup, List<DeviceName>> getAvailableDeviceNamesByGroup() {
		return availableDeviceNamesByGroup;
	}

	public Map<String, DeviceName> getAvailableDevices() {
		return availableDevices;
	}

	public Map<String, DeviceNameGroup> getAvailableDeviceGroups() {
		return availableDeviceGroups;
	}

	public DeviceNameGroup getAvailableDeviceGroup(String groupName) {
		return availableDeviceGroups.get(groupName);
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Map<Long, Boolean> getStoredDeviceIds() {
		return this.storedDeviceIds;
	}

	public void setStoredDeviceIds(Map<Long, Boolean> storedDeviceIds) {
		this.storedDeviceIds = storedDeviceIds;
	}
}
