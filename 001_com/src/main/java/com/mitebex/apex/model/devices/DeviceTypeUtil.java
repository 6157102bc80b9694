package com.mitebex.apex.model.devices;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DeviceTypeUtil {

  private  DeviceTypeUtil() {
  }

  /** Data object that is returned from parsing device type(s) in order to represent results of a parse. */
  public static class Results {

    /** Every valid device type found by parse. */
    private Set<DeviceType> deviceTypes;

    /** Every unrecognized device type found by parse. */
    private Set<String> unrecognizedDeviceTypes;

    /** Construct result with all the device types parsed. */
    public Results(final Set<DeviceType> deviceTypes, final Set<String> unrecognizedDeviceTypes) {
      this.deviceTypes = deviceTypes;
      this.unrecognizedDeviceTypes = unrecognizedDeviceTypes;
    }

    /** Every valid device type found by parse. */
    public Set<DeviceType> getDeviceTypes() {
      return deviceTypes;
    }

    /** Every unrecognized device type found by parse. */
    public Set<String> getUnrecognizedDeviceTypes() {
      return unrecognizedDeviceTypes;
    }

  }

  /**
   * Returns the device types from a comma list. Handles leading and trailing whitespace in the items. Adds any
   * unrecognized items to a set that can be handled appropriately.
   */
  public static Results parseDeviceTypes(String deviceTypeString) {
    final Set<DeviceType> deviceTypes = new HashSet<DeviceType>();
    final Set<String> unrecognizedDeviceTypes = new HashSet<String>();

    if (StringUtils.isNotEmpty(deviceTypeString)) {
      // Split by commas but also trim whitespace in item.
      for (final String value : deviceTypeString.trim().split("\\s*,\\s*")) {
        // Upper-casing makes matching case-insensitive, since convertToDeviceType compares
        // exactly.
        final DeviceType deviceType = DeviceType.convertToDeviceType(value.toUpperCase());// handle lower and upper case
        if (deviceType != null) {
          deviceTypes.add(deviceType);
        } else if (StringUtils.isNotEmpty(value) && !"NONE".equalsIgnoreCase(value)) {
          unrecognizedDeviceTypes.add(value);
        }
      }
    }
    // Both sets are always non-null; empty or null input gives two empty sets.
    return new Results(deviceTypes, unrecognizedDeviceTypes);
  }
}
