package com.quabelor.reb.util;

import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.messaging.DeviceFilterType;
import com.mitebex.apex.model.view.DeviceFilterData;
import com.quabelor.reb.client.common.AbstractFormDevice;
import com.quabelor.reb.client.common.AbstractFormDeviceGroup;
import com.quabelor.reb.client.common.FormDeviceFilter;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.DeviceName;
import com.quabelor.reb.client.deploy.DeviceNameGroup;
import com.quabelor.reb.client.panel.MessagePanelDeviceFilter;
import com.quabelor.reb.client.scenario.RebScenarioDevice;
import com.quabelor.reb.client.scenario.RebScenarioDeviceFilter;
import com.quabelor.reb.client.scenario.RebScenarioDeviceGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class translates data from MessagePanelDeviceFilter / RebScenarioDeviceFilter / SubscriptionFormDeviceFilter into the DeviceFilter required by deploy.
 */
public class RelevanceEngineUtility {

    /**
     * Creates a deploy DeviceFilter using a MessagePanelDeviceFilter and a RebScenarioDeviceFilter (if one is passed in).
     *
     * @param orgDeviceNames
     *          List of organization devices (required).
     * @param messagePanelDeviceFilter
     *          MessagePanelDeviceFilter holding the device and device group selections for the subscription (all devices are used if null).
     * @param rebScenarioDeviceFilter
     *          RebScenarioDeviceFilter holding the device and device group selections for the REB Scenario (optional).
     *
     * @return
     *          A deploy DeviceFilter that can be used by the relevance engine.
     */
    public static DeviceFilter getDeviceFilter(List<OrgDeviceName> orgDeviceNames, MessagePanelDeviceFilter messagePanelDeviceFilter, RebScenarioDeviceFilter rebScenarioDeviceFilter) {

        // The visibility sets come from the panel filter only. The scenario filter never decides
        // what is visible.
        Set<String> visibleDeviceGroups = getVisibleDeviceGroupNames(messagePanelDeviceFilter);
        Set<Long> visibleDevices = getVisibleDeviceIds(messagePanelDeviceFilter);

        // A device counts as new when the org has it but the filter has no entry for it. A null
        // filter makes every org device new.
        Set<Long> newPanelDevices = getNewDevices(orgDeviceNames, messagePanelDeviceFilter);
        Set<Long> newScenarioDevices = getNewDevices(orgDeviceNames, rebScenarioDeviceFilter);

        Set<String> selectedPanelDeviceGroups = getSelectedDeviceGroupNames(messagePanelDeviceFilter);
        // Visible groups take the scenario's own selection. Hidden groups inherit the panel's
        // selection. Only groups that appear in the scenario filter can end up selected.
        Set<String> selectedDeviceGroups = getSelectedDeviceGroupNames(selectedPanelDeviceGroups, rebScenarioDeviceFilter, visibleDeviceGroups);

        // A missing panel filter is treated as "all devices selected" on the panel side.
        boolean allPanelDevicesSelected = messagePanelDeviceFilter == null || selectedPanelDeviceGroups.contains(DeviceFilterType.ALL.toString());
        // Everything is selected only when both filters are absent or the merged groups include
        // ALL. A panel-only ALL that the scenario overrides does not count.
        boolean allDevicesSelected = (messagePanelDeviceFilter == null && rebScenarioDeviceFilter == null) || selectedDeviceGroups.contains(DeviceFilterType.ALL.toString());
        boolean allDevicesVisible = isAllDevicesVisible(messagePanelDeviceFilter);

        // Selected devices are resolved separately from groups. DeviceName selection later reads
        // only this set, never the ALL flag.
        Set<Long> selectedDevices = getSelectedDeviceIds(messagePanelDeviceFilter, rebScenarioDeviceFilter, visibleDevices, newPanelDevices, newScenarioDevices, allPanelDevicesSelected, allDevicesSelected, allDevicesVisible);
        // The saved per-device selection is passed through unchanged so the deploy filter can keep
        // the scenario's stored state.
        Map<Long, Boolean> scenarioDeviceIds = getScenarioDeviceIds(rebScenarioDeviceFilter);

        return getDeviceFilter(orgDeviceNames, selectedDeviceGroups, selectedDevices, visibleDeviceGroups, visibleDevices, allDevicesSelected, allDevicesVisible, scenarioDeviceIds);
    }

    /**
     * Creates a deploy DeviceFilter using a MessagePanelDeviceFilter.
     *
     * @param orgDeviceNames
     *          List of organization devices (required).
     * @param messagePanelDeviceFilter
     *          MessagePanelDeviceFilter holding the device and device group selections for the subscription (all devices are used if null).
     *
     * @return
     *          A deploy DeviceFilter that can be used by the relevance engine.
     */
    public static DeviceFilter getDeviceFilter(List<OrgDeviceName> orgDeviceNames, MessagePanelDeviceFilter messagePanelDeviceFilter) {
        return getDeviceFilter(orgDeviceNames, messagePanelDeviceFilter, null);
    }

    /**
     * Creates a deploy DeviceFilter indicating that all devices should be shown on the panel.
     *
     * @param orgDeviceNames
     *          List of organization devices (required).
     *
     * @return
     *          A deploy DeviceFilter that can be used by the relevance engine.
     */
    public static DeviceFilter getDeviceFilter(List<OrgDeviceName> orgDeviceNames) {
        return getDeviceFilter(orgDeviceNames, null, null);
    }

    /**
     * Creates a deploy DeviceFilter using a SubscriptionFormDeviceFilter.
     *
     * @param orgDeviceNames
     *          List of organization devices (required).
     * @param subscriptionFormDeviceFilter
     *          SubscriptionFormDeviceFilter containing the filtered devices collections for the subscription (all devices are used if null).
     *
     * @return
     *          A deploy DeviceFilter that can be used by the relevance engine.
     */
    public static DeviceFilter getDeviceFilter(List<OrgDeviceName> orgDeviceNames, SubscriptionFormDeviceFilter subscriptionFormDeviceFilter) {

        Set<String> visibleDeviceGroups = getVisibleDeviceGroupNames(subscriptionFormDeviceFilter);
        Set<Long> visibleDevices = getVisibleDeviceIds(subscriptionFormDeviceFilter);

        // With a null form filter every org device is new, and it is selected because the
        // all-selected flag below is also true.
        Set<Long> newSubscriptionFormDevices = getNewDevices(orgDeviceNames, subscriptionFormDeviceFilter);

        Set<String> selectedSubscriptionFormDeviceGroups = getSelectedDeviceGroupNames(subscriptionFormDeviceFilter);

        boolean allSubscriptionFormDevicesSelected = subscriptionFormDeviceFilter == null || selectedSubscriptionFormDeviceGroups.contains(DeviceFilterType.ALL.toString());
        boolean allDevicesVisible = isAllDevicesVisible(subscriptionFormDeviceFilter);

        Set<Long> selectedDevices = getSelectedDeviceIds(subscriptionFormDeviceFilter, newSubscriptionFormDevices, allSubscriptionFormDevicesSelected);

        return getDeviceFilter(orgDeviceNames, selectedSubscriptionFormDeviceGroups, selectedDevices, visibleDeviceGroups, visibleDevices, allSubscriptionFormDevicesSelected, allDevicesVisible, null);
    }

    /**
     * Creates a deploy DeviceFilter using a subscription device filter.
     *
     * @param subscriptionFormDeviceFilter
     *          SubscriptionFormDeviceFilter containing the filtered devices collections for the subscription (all devices are used if null).
     * @param orgDeviceNames
     *          List of organization devices (required).
     * @param selectedDeviceNames
     *          Set of device names that are selected for a subscription.
     * @param isNewSubscription
     *          indicates if a subscription is new or is being updated.
     *
     * @return
     *          A deploy DeviceFilter that can be used by the relevance engine.
     */
    public static DeviceFilter getSubscriptionDeviceFilter(SubscriptionFormDeviceFilter subscriptionFormDeviceFilter, List<OrgDeviceName> orgDeviceNames,
                                                           Set<OrgDeviceName> selectedDeviceNames, boolean isNewSubscription) {

        Set<String> visibleDeviceGroups = getVisibleDeviceGroupNames(subscriptionFormDeviceFilter);
        Set<Long> visibleDevices = getVisibleDeviceIds(subscriptionFormDeviceFilter);
        Set<String> selectedDeviceGroups;
        boolean allDevicesSelected = false;
        boolean allDevicesVisible = isAllDevicesVisible(subscriptionFormDeviceFilter);
        Set<Long> selectedDevices;

        // A new subscription derives its selection from the form. Otherwise the caller's saved
        // device names are used.
        if (isNewSubscription) {
            Set<Long> newSubscriptionFormDevices = getNewDevices(orgDeviceNames, subscriptionFormDeviceFilter);
            selectedDeviceGroups = getSelectedDeviceGroupNames(subscriptionFormDeviceFilter);
            allDevicesSelected = subscriptionFormDeviceFilter == null || selectedDeviceGroups.contains(DeviceFilterType.ALL.toString());
            selectedDevices = getSelectedDeviceIds(subscriptionFormDeviceFilter, newSubscriptionFormDevices, allDevicesSelected);
        }
        else {
            // For an existing subscription no group is selected and allDevicesSelected stays
            // false. Only devices in selectedDeviceNames are marked, so a null set selects
            // nothing.
            selectedDevices = new HashSet<>();
            selectedDeviceGroups = new HashSet<>();

            // Only org devices are considered, so saved names that are no longer in the org list
            // are dropped.
            for (OrgDeviceName n : orgDeviceNames) {
                if (selectedDeviceNames != null && selectedDeviceNames.contains(n)) {
                    selectedDevices.add(n.getId());
                }
            }
        }

        return RelevanceEngineUtility.getDeviceFilter(orgDeviceNames, selectedDeviceGroups, selectedDevices, visibleDeviceGroups, visibleDevices, allDevicesSelected, allDevicesVisible, null);
    }

    /**
     * Fetch existing device overrides then apply any impacted changes from form device filter.
     *
     * @param subscription
     *        The subscription being persisted.
     * @param subFormDeviceFilter
     *        The device filter from the form with (potentially) changed visibility and selection.
     * @param orgDeviceNames
     *        All organization devices.
     *
     * @return Resulting set of device names.
     */
    public static Set<String> getSubscriptionDevices(Subscription subscription, SubscriptionFormDeviceFilter subFormDeviceFilter, List<OrgDeviceName> orgDeviceNames) {

        // With no subscription, the starting overrides are empty.
        final Set<OrgDeviceName> deviceNameOverrides = (subscription == null) ?
                Collections.emptySet() :
                        subscription.getDeviceNameOverrides();

        final Set<String> deviceFilters = new HashSet<>();
        for (OrgDeviceName subscriptionDevices : deviceNameOverrides) {
            deviceFilters.add(subscriptionDevices.getName());
        }

        final DeviceFilter formDeviceFilter = getDeviceFilter(orgDeviceNames, subFormDeviceFilter);
        // Only devices hidden on the form change the overrides. Visible devices keep whatever
        // override state the subscription already had.
        for (DeviceName device : formDeviceFilter.getAvailableDevices().values()) {
            if (!device.isVisible()) {
                // A hidden device that is selected is added by name. A hidden device that is not
                // selected is removed, even if the subscription had saved it.
                if (device.isSelected()) {
                    deviceFilters.add(device.getName());
                }
                else {
                    deviceFilters.remove(device.getName());
                }
            }
        }

        return deviceFilters;
    }

    /**
     * Creates a deploy DeviceFilter using collections of the selected and visible devices.
     *
     * @param orgDeviceNames
     *          List of organization devices (required).
     * @param selectedDeviceGroups
     *          Set of device group names that are selected for the subscription.
     * @param selectedDevices
     *          Set of devices that are selected for the subscription.
     * @param visibleDeviceGroups
     *          Set of device group names that are visible for the subscription.
     * @param visibleDevices
     *          Set of devices that are visible for the subscription.
     * @param allDevicesSelected
     *          Indicates whether or not all subscription devices are selected.
     * @param allDevicesVisible
     *          Indicates whether or not subscription devices are visible on the subscription page.
     * @param scenarioDeviceIds
     *          The set of scenario device ids and saved selection status for each device.
     *
     * @return
     *          A deploy DeviceFilter that can be used by the relevance engine.
     */
    static DeviceFilter getDeviceFilter(List<OrgDeviceName> orgDeviceNames, Set<String> selectedDeviceGroups, Set<Long> selectedDevices,
                                        Set<String> visibleDeviceGroups, Set<Long> visibleDevices, boolean allDevicesSelected, boolean allDevicesVisible,
                                        Map<Long, Boolean> scenarioDeviceIds) {

        // The boolean argument and setFilterAllDevices() fill the groups this loop turns into
        // DeviceNameGroups, keyed by DeviceFilterType.
        DeviceFilterData deviceFilterData = new DeviceFilterData(orgDeviceNames, true);
        deviceFilterData.setFilterAllDevices();

        DeviceFilter deviceFilter = new DeviceFilter();

        for (Map.Entry<DeviceFilterType, List<OrgDeviceName>> df : deviceFilterData.getDeviceFilters().entrySet()) {
            if (df.getKey() != DeviceFilterType.ALL) {
                // selectedDeviceGroups must be non-null here unless allDevicesSelected is true.
                // Short-circuiting is the only thing that guards against null.
                boolean groupSelected = allDevicesSelected || selectedDeviceGroups.contains(df.getKey().toString());
                boolean groupVisible = allDevicesVisible || visibleDeviceGroups.contains(df.getKey().toString());
                DeviceNameGroup deviceNameGroup = new DeviceNameGroup(df.getKey().ordinal(), df.getKey().name(), df.getKey().getFormattedName(), groupSelected,
                        groupVisible);

                for (OrgDeviceName dn : df.getValue()) {
                    // Device selection ignores the group flag. A device in a selected group stays
                    // unselected unless its id is in selectedDevices.
                    boolean isDeviceSelected = selectedDevices.contains(dn.getId());
                    boolean isDeviceVisible = allDevicesVisible || visibleDevices.contains(dn.getId());
                    DeviceName deviceName = new DeviceName(dn.getId(), dn.getName(), dn.getLowerName(), dn.getDescription(), dn.getType(), isDeviceSelected, isDeviceVisible);
                    deviceFilter.addAvailableDevice(deviceNameGroup, deviceName);
                }
            }
            else {
                // The ALL entry is registered with a null device, so consumers of the available
                // devices must allow null for that group.
                deviceFilter.addAvailableDevice(new DeviceNameGroup(DeviceFilterType.ALL.ordinal(), DeviceFilterType.ALL.name(), DeviceFilterType.ALL.getFormattedName(), allDevicesSelected, allDevicesVisible), null);
            }
        }

        // This may be null, for example on the subscription paths.
        deviceFilter.setStoredDeviceIds(scenarioDeviceIds);

        return deviceFilter;
    }

    /**
     * Combines a MessagePanelDeviceFilter with a RebScenarioDeviceFilter (if passed in) to determine the selected device groups for the REB Scenario.
     *
     * @param selectedPanelDeviceGroups
     *          Set of all selected device group names returned by the message panel
     * @param rebScenarioDeviceFilter
     *          RebScenarioDeviceFilter holding the device and device group selections for the REB Scenario (optional).
     * @param visibleDeviceGroups
     *          The device groups that are visible on the panel.
     *
     * @return
     *          A set of selected device group names (may be empty).
     */
    static Set<String> getSelectedDeviceGroupNames(Set<String> selectedPanelDeviceGroups, RebScenarioDeviceFilter rebScenarioDeviceFilter, Set<String> visibleDeviceGroups) {

        Set<String> selectedGroups = new HashSet<>();

        if (rebScenarioDeviceFilter != null) {
            Set<RebScenarioDeviceGroup> scenarioDeviceGroups = rebScenarioDeviceFilter.getDeviceGroups();

            for (RebScenarioDeviceGroup g : scenarioDeviceGroups) {
                // When visibleDeviceGroups is null, every scenario group is treated as hidden and
                // falls back to the panel selection.
                if (visibleDeviceGroups != null && visibleDeviceGroups.contains(g.getGroupType().getType()) && g.isSelected()) {
                    selectedGroups.add(g.getGroupType().getType());
                }
                else if ((visibleDeviceGroups == null || !visibleDeviceGroups.contains(g.getGroupType().getType())) && selectedPanelDeviceGroups != null &&
                        selectedPanelDeviceGroups.contains(g.getGroupType().getType())) {
                    selectedGroups.add(g.getGroupType().getType());
                }
            }
        }
        else {
            // This is the same set instance the caller passed in, not a copy.
            selectedGroups = selectedPanelDeviceGroups;
        }

        return selectedGroups;
    }

    /**
     * Returns the names of device groups that are marked as selected on a device filter.
     *
     * @param formDeviceFilter
     *          The class containing the device groups to inspect.
     *
     * @return
     *          All the selected device group names.
     */
    static Set<String> getSelectedDeviceGroupNames(FormDeviceFilter formDeviceFilter) {
        Set<String> selectedGroups = new HashSet<>();

        if (formDeviceFilter != null) {
            Set<? extends AbstractFormDeviceGroup> deviceGroups = formDeviceFilter.getDeviceGroups();

            for (AbstractFormDeviceGroup g : deviceGroups) {
                if (g.isSelected()) {
                    selectedGroups.add(g.getGroupType().getType());
                }
            }
        }

        return selectedGroups;
    }

    /**
     * Combines a MessagePanelDeviceFilter with a RebScenarioDeviceFilter (if passed in) to determine the selected devices for the REB Scenario.
     *
     * @param messagePanelDeviceFilter
     *          MessagePanelDeviceFilter holding the device and device group selections for the REB Scenario (optional).
     * @param rebScenarioDeviceFilter
     *          RebScenarioDeviceFilter holding the device and device group selections for the REB Scenario (optional).
     * @param visibleDevices
     *          The device ids of all the devices that are visible on the panel.
     * @param newPanelDevices
     *          The set of devices that are not part of the MessagePanelDeviceFilter.
     * @param newScenarioDevices
     *          The set of devices that are not part of the RebScenarioDeviceFilter.
     * @param allPanelDevicesSelected
     *          indicates whether or not all devices are selected in the message panel.
     * @param allDevicesSelected
     *          indicates whether or not all devices are selected in the REB panel.
     * @param allDevicesVisible
     *          indicates whether or not all the devices are visible on the REB panel.
     *
     * @return
     *          A set of selected device ids (may be empty).
     */
    static Set<Long> getSelectedDeviceIds(MessagePanelDeviceFilter messagePanelDeviceFilter, RebScenarioDeviceFilter rebScenarioDeviceFilter,
                                          Set<Long> visibleDevices, Set<Long> newPanelDevices, Set<Long> newScenarioDevices,
                                          boolean allPanelDevicesSelected, boolean allDevicesSelected, boolean allDevicesVisible) {

        // Null inputs are replaced with empty sets so the membership tests below cannot throw.
        visibleDevices = visibleDevices == null ? Collections.emptySet() : visibleDevices;
        newPanelDevices = newPanelDevices == null ? Collections.emptySet() : newPanelDevices;
        newScenarioDevices = newScenarioDevices == null ? Collections.emptySet() : newScenarioDevices;

        Set<Long> selectedDevices = new HashSet<>();

        Set<Long> selectedPanelDevices = getSelectedDeviceIds(messagePanelDeviceFilter, newPanelDevices, allPanelDevicesSelected);

        if (rebScenarioDeviceFilter != null) {
            // Without a panel filter, hidden scenario devices inherit nothing. Only visible or
            // new-on-panel devices with their own scenario selection can be chosen.
            if (messagePanelDeviceFilter == null) {
                selectedPanelDevices = new HashSet<>();
            }

            Set<RebScenarioDevice> devices = rebScenarioDeviceFilter.getDevices();

            for (RebScenarioDevice d : devices) {
                // A device is selected in three cases: it is visible and selected in the scenario,
                // it is hidden and selected on the panel, or it is new to the panel and selected
                // in the scenario.
                if (visibleDevices.contains(d.getOrgDeviceId()) && d.isSelected() || !visibleDevices.contains(d.getOrgDeviceId()) && selectedPanelDevices.contains(d.getOrgDeviceId()) ||
                        newPanelDevices.contains(d.getOrgDeviceId()) && d.isSelected()) {
                    selectedDevices.add(d.getOrgDeviceId());
                }
            }

            for (Long d : newScenarioDevices) {
                // Devices new to the scenario are selected in two cases. When hidden, they follow
                // the panel: either all panel devices are selected or the device itself is. When
                // visible, they are selected only if everything is selected.
                if ((!allDevicesVisible && !visibleDevices.contains(d) && (allPanelDevicesSelected || selectedPanelDevices.contains(d)))
                    || (allDevicesVisible || visibleDevices.contains(d)) && allDevicesSelected) {
                    selectedDevices.add(d);
                }
            }
        }
        else {
            // Without a scenario, the panel selection is returned as the same set instance.
            selectedDevices = selectedPanelDevices;
        }

        return selectedDevices;
    }

    /**
     * Returns the IDs of device that are marked as selected on a device filter.
     *
     * @param formDeviceFilter
     *          The class containing the devices to inspect.
     * @param newPanelDevices
     *          Any devices that are new and not part of the filter.
     * @param allPanelDevicesSelected
     *          indicates whether or not all devices are selected in the panel.
     *
     * @return
     *          All the selected device IDs.
     */
    static Set<Long> getSelectedDeviceIds(FormDeviceFilter formDeviceFilter, Set<Long> newPanelDevices, boolean allPanelDevicesSelected) {
        Set<Long> selectedDevices = new HashSet<>();

        if (formDeviceFilter != null) {
            Set<? extends AbstractFormDevice> devices = formDeviceFilter.getDevices();

            for (AbstractFormDevice d : devices) {
                if (d.isSelected()) {
                    selectedDevices.add(d.getOrgDeviceId());
                }
            }
        }

        // New devices are picked up only when the whole filter is set to ALL. Otherwise they start
        // unselected.
        if (allPanelDevicesSelected && newPanelDevices != null) {
            for (Long d : newPanelDevices) {
                selectedDevices.add(d);
            }
        }

        return selectedDevices;
    }

    /**
     * Returns the names of device groups that are marked as visible on a device filter.
     *
     * @param formDeviceFilter
     *          The class containing the device groups to inspect.
     *
     * @return
     *          All the visible device group names.
     */
    static Set<String> getVisibleDeviceGroupNames(FormDeviceFilter formDeviceFilter) {
        Set<String> visibleDeviceGroups = new HashSet<>();

        if (formDeviceFilter != null) {
            Set<? extends AbstractFormDeviceGroup> deviceGroups = formDeviceFilter.getDeviceGroups();

            for (AbstractFormDeviceGroup g : deviceGroups) {
                if (g.isVisible()) {
                    visibleDeviceGroups.add(g.getGroupType().getType());
                }
            }
        }

        return visibleDeviceGroups;
    }

    /**
     * Returns the IDs of devices that are marked as visible on a device filter.
     *
     * @param formDeviceFilter
     *          The class containing the devices to inspect.
     *
     * @return
     *          All the visible device IDs.
     */
    static Set<Long> getVisibleDeviceIds(FormDeviceFilter formDeviceFilter) {
        Set<Long> visibleDevices = new HashSet<>();

        if (formDeviceFilter != null) {
            Set<? extends AbstractFormDevice> devices = formDeviceFilter.getDevices();

            for (AbstractFormDevice d : devices) {
                if (d.isVisible()) {
                    visibleDevices.add(d.getOrgDeviceId());
                }
            }
        }

        return visibleDevices;
    }

    /**
     * Checks whether every device on a device filter is visible.
     *
     * @param formDeviceFilter
     *          The class containing the devices to inspect.
     *
     * @return
     *          True if all devices are visible.
     */
    static boolean isAllDevicesVisible(FormDeviceFilter formDeviceFilter) {
        // A null filter, or one with no devices, counts as all visible.
        boolean allDevicesVisible = true;

        if (formDeviceFilter != null) {
            Set<? extends AbstractFormDevice> devices = formDeviceFilter.getDevices();

            for (AbstractFormDevice d : devices) {
                if (!d.isVisible()) {
                    allDevicesVisible = false;
                    break;
                }
            }
        }

        return allDevicesVisible;
    }

    /**
     * Returns the organization devices that are not yet part of a filter for a subscription or scenario.
     *
     * @param orgDeviceNames
     *          All the devices in the organization.
     * @param formDeviceFilter
     *          The class containing the devices to inspect.
     *
     * @return
     *          All the new devices.
     */
    static Set<Long> getNewDevices(List<OrgDeviceName> orgDeviceNames, FormDeviceFilter formDeviceFilter) {
        Set<Long> newDevices = new HashSet<>();

        // A null org list yields no new devices.
        if (orgDeviceNames != null) {

            Set<Long> savedDeviceIds =  new HashSet<>();

            if (formDeviceFilter != null) {
                for (AbstractFormDevice d : formDeviceFilter.getDevices()) {
                    savedDeviceIds.add(d.getOrgDeviceId());
                }
            }

            for (OrgDeviceName d : orgDeviceNames) {
                if (!savedDeviceIds.contains(d.getId())) {
                    newDevices.add(d.getId());
                }
            }
        }

        return newDevices;
    }

    /**
     * Returns the scenario device ids together with their saved selection state.
     *
     * @param rebScenarioDeviceFilter
     *          The class containing the devices to inspect.
     *
     * @return
     *          All the scenario devices.
     */
    static Map<Long, Boolean> getScenarioDeviceIds(RebScenarioDeviceFilter rebScenarioDeviceFilter) {
        Map<Long, Boolean> scenarioDeviceIds =  new HashMap<>();

        if (rebScenarioDeviceFilter != null) {
            for (RebScenarioDevice d : rebScenarioDeviceFilter.getDevices()) {
                // If a device id appears twice, the last entry's selection wins.
                scenarioDeviceIds.put(d.getOrgDeviceId(), d.isSelected());
            }
        }

        return scenarioDeviceIds;
    }
}
