/*
 * Looks up an organization's device name by its name for a user import.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.devices.OrgDeviceName;

interface ImportDeviceDAO {

    OrgDeviceName getOrgDeviceNameByName(String deviceName);
}
