package com.quabelor.reb.client.deploy;

import com.mitebex.apex.model.devices.DeviceType;

import java.io.Serializable;

/**
 * A device name offered by the device filter of a deployment, with whether it is selected and
 * whether it is shown.
 */
public class DeviceName implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String lowerName;
	private String description;
	private DeviceType type;
	private boolean selected;
	private boolean visible;

	/**
	 * For serialization only.
	 */
	private DeviceName() {}

	public DeviceName(long id, String name, String lowerName, String description, DeviceType type, boolean selected,
			boolean visible) {
		this.id = id;
		this.name = name;
		this.lowerName = lowerName;
		this.description = description;
		this.type = type;
		this.selected = selected;
		this.visible = visible;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public DeviceType getType() {
		return type;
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
}
