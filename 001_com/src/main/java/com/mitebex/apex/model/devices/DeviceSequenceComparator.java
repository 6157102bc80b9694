/*
 * Orders devices by ascending sequence number.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.Device;

import java.util.Comparator;

public class DeviceSequenceComparator implements Comparator<Device> {

  @Override
  public int compare(Device device, Device device2) {
    // Integer.compare avoids the overflow that subtracting two far-apart sequences could cause.
    return Integer.compare(device.getSequence(), device2.getSequence());
  }

}
