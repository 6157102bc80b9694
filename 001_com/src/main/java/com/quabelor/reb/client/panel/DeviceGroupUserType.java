/*
 * Specialises EnumUserType for DeviceGroupType by passing the enum class to its constructor.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.dao.hibernate.types.EnumUserType;

public class DeviceGroupUserType extends EnumUserType<DeviceGroupType> {

    public DeviceGroupUserType() {
        super(DeviceGroupType.class);
    }
}
