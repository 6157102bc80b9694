/*
 * Stores DeviceType values as their constant names in a character column.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.devices.DeviceType;

public class DeviceTypeUserType extends EnumUserType<DeviceType> {

	public DeviceTypeUserType() {
		super(DeviceType.class);
	}
}
