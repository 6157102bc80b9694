/*
 * Extends the recipient contract with a device's owning person, its device type, its global PIN
 * and a flag for direct targeting.
 */
package com.quabelor.model.content;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.devices.DeviceType;

public interface ContentDevice extends ContentRecipient
{

    ContentPerson getOwner();

    DeviceType getType();

    GlobalPIN getGlobalPIN();

    boolean isTargetDirectly();

}
