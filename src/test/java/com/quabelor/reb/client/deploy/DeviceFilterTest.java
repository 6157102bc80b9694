/*
 * Checks DeviceFilter's bookkeeping. The first test covers which devices added under a group stay
 * available, by name, by group and as a group. The second covers how selection by device name
 * follows updates and a reset.
 */
package com.quabelor.reb.client.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.model.devices.DeviceType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class DeviceFilterTest {

    @Test
    public void dropsUnsupportedDevicesButKeepsTheirGroup() {
        DeviceFilter filter = new DeviceFilter();
        DeviceNameGroup group = new DeviceNameGroup(0, "EMAIL", "Email", true, true);

        filter.addAvailableDevice(group, new DeviceName(1L, "Work Email", "work email", "", DeviceType.EMAIL, true, true));
        // A numeric pager is expected to be left out of the available devices. The group it was
        // added under still stays listed, keyed by the group's name "EMAIL".
        filter.addAvailableDevice(group, new DeviceName(2L, "Pager", "pager", "", DeviceType.NUMERIC_PAGER, true, true));

        assertEquals(Collections.singleton("Work Email"), filter.getAvailableDevices().keySet());
        // One entry under the group shows the pager is missing from the per-group list as well,
        // not only from the map by name.
        assertEquals(1, filter.getAvailableDeviceNamesByGroup().get(group).size());
        assertTrue(filter.getAvailableDeviceGroups().containsKey("EMAIL"));
    }

    @Test
    public void selectionFollowsUpdatesAndReset() {
        DeviceFilter filter = new DeviceFilter();
        DeviceNameGroup group = new DeviceNameGroup(0, "VOICE", "Voice", false, true);
        filter.addAvailableDevice(group, new DeviceName(3L, "Home Phone", "home phone", "", DeviceType.VOICE, false, true));
        filter.addAvailableDevice(group, new DeviceName(4L, "Mobile Phone", "mobile phone", "", DeviceType.VOICE, false, true));

        filter.updateSelectedDevice("Mobile Phone", true);
        // An unknown name is expected to be ignored, neither added to the selection nor raising an
        // error.
        filter.updateSelectedDevice("No Such Device", true);

        assertEquals(Arrays.asList("Mobile Phone"), filter.getSelectedDeviceNames());
        // Selected ids follow from the selected names: "Mobile Phone" was added with id 4.
        assertEquals(Collections.singleton(4L), filter.getSelectedDeviceNameIds());

        filter.resetSelectedDevices();
        assertFalse(filter.hasSelectedDevices());
    }
}
