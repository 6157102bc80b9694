/*
 * Holds the device list for a filter view and the user's current selection from it, in one map
 * keyed by filter type. The ALL entry holds the renderable devices, fixed at construction apart
 * from later removals. Every other entry holds the selected devices whose type maps to that filter
 * type. Selection is replaced wholesale through setFilteredDevices, which the id, name and
 * select-all setters all call after matching against the renderable list. The getters then read
 * either the ALL entry or the selection entries, turning devices into names, ids or "name|id"
 * strings.
 */
package com.mitebex.apex.model.view;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.devices.DeviceName;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.messaging.DeviceFilterType;
import com.quabelor.reb.client.deploy.DeviceFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeviceFilterData {
    public static final String FILTERED_DEVICES_ELEMENT_ID = "filteredDevices";
    public static final String DEVICEFILTER_FIELD_PREFIX = "deviceFilter_";
    public static final String DEVICENAME_FIELD_PREFIX = "deviceName_";


    /**
     * The ALL key is always present after construction; other keys appear lazily on first
     * selection of that type and are kept, emptied, by clear().
     */
    private Map<DeviceFilterType, List<OrgDeviceName>> deviceFilters;

    public DeviceFilterData(List<OrgDeviceName> orgDeviceNames) {
        this (orgDeviceNames, false);
    }

    /**
     * Copies the matching devices into a new list, so later in-place sorting or removal never
     * touches the caller's list. With isREB only types in DeviceFilter.SUPPORTED_DEVICE_TYPES
     * survive; otherwise every type except VOICE_IVR does.
     */
    public DeviceFilterData(List<OrgDeviceName> orgDeviceNames, boolean isREB) {
        deviceFilters = new HashMap<DeviceFilterType, List<OrgDeviceName>>();
        if(isREB){
            List<OrgDeviceName> rebSupportedOrgDeviceNames = new ArrayList<OrgDeviceName>();
            for (OrgDeviceName dn : orgDeviceNames) {
                if (DeviceFilter.SUPPORTED_DEVICE_TYPES.contains(dn.getType())) {
                    rebSupportedOrgDeviceNames.add(dn);
                }
            }
            deviceFilters.put(DeviceFilterType.ALL, rebSupportedOrgDeviceNames);
        } else {
            List<OrgDeviceName> nonRebSupportedDeviceNames = new ArrayList<OrgDeviceName>();
            for (OrgDeviceName dn : orgDeviceNames) {
                if (dn.getType() != DeviceType.VOICE_IVR) {//voice is not available in non REB, we have to have this special case here
                    nonRebSupportedDeviceNames.add(dn);
                }
            }
            deviceFilters.put(DeviceFilterType.ALL, nonRebSupportedDeviceNames);
        }
    }

    public void setFilteredDevices(Set<OrgDeviceName> filteredDevices) {
        // Replaces rather than merges: the old selection is emptied first, so a null or empty set
        // leaves nothing selected.
        clear();
        if (filteredDevices == null || filteredDevices.size() == 0) {
            return;
        }
        for (OrgDeviceName filterDevice : filteredDevices) {
            // Each device is filed under the filter type derived from its device type, creating
            // that list on first use.
            DeviceFilterType filterType = DeviceFilterType.getFilterType(filterDevice.getType());
            if (!deviceFilters.containsKey(filterType)) {
                deviceFilters.put(filterType, new ArrayList<OrgDeviceName>());
            }

            // Skips a device already present, so a list never holds it twice even if equal devices
            // arrive in the set.
            if (!deviceFilters.get(filterType).contains(filterDevice)) {
                deviceFilters.get(filterType).add(filterDevice);
            }
        }
    }

    public void clear() {
        // Empties the selection lists but keeps their keys and leaves the ALL list intact.
        for(DeviceFilterType filterType: deviceFilters.keySet()) {
            if (!filterType.equals(DeviceFilterType.ALL)) {
                deviceFilters.get(filterType).clear();
            }
        }
    }

    public void setFilteredDevicesByIds(Set<Long> ids) {
        Set<OrgDeviceName> filteredDevices = new HashSet<OrgDeviceName>();
        // Only renderable devices can be selected this way; ids with no matching renderable device
        // are ignored.
        for (OrgDeviceName orgDeviceName: getRenderableDevices()) {
            if (ids.contains(orgDeviceName.getId())) {
                filteredDevices.add(orgDeviceName);
            }
        }
        setFilteredDevices(filteredDevices);
    }

    public void setFilteredDevicesByName(Set<String> names) {
        Set<OrgDeviceName> filteredDevices = new HashSet<OrgDeviceName>();
        // Matches on the exact, untrimmed device name; every renderable device sharing a listed
        // name is selected.
        for (OrgDeviceName orgDeviceName: getRenderableDevices()) {
            if (names.contains(orgDeviceName.getName())) {
                filteredDevices.add(orgDeviceName);
            }
        }
        setFilteredDevices(filteredDevices);
    }

    public List<String> getFilteredDeviceNamesByType(DeviceFilterType type) {
        final List<String> deviceNames = new ArrayList<String>();
        // Returns an empty list for a type with no entry. For ALL it yields every renderable
        // device, not a selection.
        if (deviceFilters.containsKey(type)) {
            List<OrgDeviceName> names = deviceFilters.get(type);
            for(OrgDeviceName deviceName: names) {
                deviceNames.add(getDeviceRenderedName(deviceName));
            }
        }
        return deviceNames;
    }

    public List<DeviceFilterType> getDeviceFilterTypes() {
        List<DeviceFilterType> filterTypes = new ArrayList<DeviceFilterType>();
        // ALL is always offered, plus one entry per filter type present among renderable devices,
        // deduplicated and then put in natural order.
        filterTypes.add(DeviceFilterType.ALL);
        for (DeviceName device: getRenderableDevices()) {
            DeviceFilterType filterType = DeviceFilterType.getFilterType(device.getType());
            if (!filterTypes.contains(filterType)) {
                filterTypes.add(filterType);
            }
        }
        Collections.sort(filterTypes);
        return filterTypes;
    }

    public Set<String> getDeviceFilterNames() {
        Set<String> deviceFilterNames = new HashSet<String>();
        // Because the types include ALL, the result holds the rendered name of every renderable
        // device as well as any selected one.
        for(DeviceFilterType type: getDeviceFilterTypes()) {
            deviceFilterNames.addAll (getFilteredDeviceNamesByType(type));
        }
        return deviceFilterNames;
    }

    public List<String> getRenderableDeviceNamesByFilterType(DeviceFilterType type) {
        final List<String> deviceNames= new ArrayList<String>();
        // Sorts the stored ALL list itself, so the renderable order changes for every later
        // reader.
        List<OrgDeviceName> devices = deviceFilters.get(DeviceFilterType.ALL);
        Collections.sort(devices);

        for(OrgDeviceName deviceName: devices) {
            DeviceFilterType filterType = DeviceFilterType.getFilterType(deviceName.getType());
            // Passing ALL returns every renderable device; any other type returns only those whose
            // device type maps to it.
            if (filterType.equals(type) || type.equals(DeviceFilterType.ALL)) {
                deviceNames.add(getDeviceRenderedName(deviceName));
            }
        }
        return deviceNames;

    }

    private String getDeviceRenderedName(OrgDeviceName deviceName) {
        // Builds the "name|id" form used in the view, trimming the name; a device " Pager 1 " with
        // id 42 becomes "Pager 1|42".
        return deviceName.getName().trim() + "|"+Long.toString(deviceName.getId());
    }

    public Set<String> getFilteredDeviceNames() {
        Set<String> deviceNames = new HashSet<String>();
        // Reads only selection lists; names are untrimmed, and devices sharing a name collapse to
        // one entry.
        for(DeviceFilterType filterType: deviceFilters.keySet()) {
            if (!filterType.equals(DeviceFilterType.ALL)) {
                for(DeviceName device: deviceFilters.get(filterType)) {
                    deviceNames.add(device.getName());
                }
            }
        }
        return deviceNames;
    }

    public Set<Long> getFilteredDeviceIds() {
        Set<Long> deviceIds = new HashSet<Long>();
        for(DeviceFilterType filterType: deviceFilters.keySet()) {
            if (!filterType.equals(DeviceFilterType.ALL)) {
                for(DeviceName device: deviceFilters.get(filterType)) {
                    deviceIds.add(device.getId());
                }
            }
        }
        return deviceIds;
    }

    public boolean isAllDevicesFiltered() {
        boolean result = true;
        // Every renderable id must be in the selection; with no renderable devices the result
        // stays true.
        Set<Long> filteredDevices = getFilteredDeviceIds();
        for (OrgDeviceName orgDevice : getRenderableDevices()) {
            result &= filteredDevices.contains(orgDevice.getId());
        }
        return result;
    }

    /*
       Removes the given devices from the renderable devices.
    */
    public void removeRenderableDevices(Set<OrgDeviceName> deviceNames) {
        // Only the ALL list changes; a removed device that was selected stays in its selection
        // list.
        for(OrgDeviceName orgDeviceName : deviceNames) {
            List<OrgDeviceName> devices = deviceFilters.get(DeviceFilterType.ALL);
            if (devices.contains(orgDeviceName)) {
                devices.remove(orgDeviceName);
            }
        }
    }

    public Set<OrgDeviceName> getFilteredDevices() {
        Set<OrgDeviceName> filteredDevices = new HashSet<OrgDeviceName>();
        // Walks every filter type, with a null check because only types that have been selected at
        // least once have a list.
        for ( DeviceFilterType filterType : DeviceFilterType.values()) {
            if(!filterType.equals(DeviceFilterType.ALL)) {
                List<OrgDeviceName> orgDevices = deviceFilters.get(filterType);
                if (orgDevices != null && orgDevices.size() > 0) {
                    filteredDevices.addAll(orgDevices);
                }
            }
        }
        return filteredDevices;
    }

    public List<OrgDeviceName> getRenderableDevices() {
        return deviceFilters.get(DeviceFilterType.ALL);
    }

    public void setFilterAllDevices() {
        Set<OrgDeviceName> deviceNames = new HashSet<OrgDeviceName>();
        // Selects every renderable device by passing them all through setFilteredDevices.
        deviceNames.addAll(getRenderableDevices());
        setFilteredDevices(deviceNames);
    }

    public void setFilteredDevicesByIds(String ids) {
        HashSet<Long> deviceIds = new HashSet<Long>();
        // Accepts text such as "[3, 7,]": brackets are stripped, the rest split on commas, and
        // blank pieces skipped, giving ids 3 and 7.
        for (String id : ids.trim().replaceAll("\\[", "").replaceAll("\\]", "").split(",")) {
            try {
                if (id.trim().length() > 0) {
                    deviceIds.add(Long.valueOf(id.trim()));
                }
            } catch (NumberFormatException ex) {
                // Any piece that is not a long turns the whole call into
                // AlarmPointInvalidDataException, before the selection is touched.
                throw new AlarmPointInvalidDataException(ex.getLocalizedMessage());
            }
        }
        setFilteredDevicesByIds(deviceIds);
    }

    /**
     * Returns the map itself, so changes made through it alter this object's state directly.
     */
    public Map<DeviceFilterType, List<OrgDeviceName>> getDeviceFilters() {
        return deviceFilters;
    }
}
