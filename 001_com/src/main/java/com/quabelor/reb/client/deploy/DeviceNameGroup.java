package com.quabelor.reb.client.deploy;

import java.io.Serializable;

/**
 * A group of device names (a device filter type) offered by the device filter of a deployment,
 * with whether it is selected and whether it is shown. Groups are equal when their names are.
 */
public class DeviceNameGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String formattedName;
	private boolean selected;
	private boolean visible;

	/**
	 * For serialization only.
	 */
	private DeviceNameGroup() {}

	public DeviceNameGroup(int id, String name, String formattedName, boolean selected, boolean visible) {
		this.id = id;
		this.name = name;
		this.formattedName = formattedName;
		this.selected = selected;
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		return name == null ? ((DeviceNameGroup) other).name == null : name.equals(((DeviceNameGroup) other).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
