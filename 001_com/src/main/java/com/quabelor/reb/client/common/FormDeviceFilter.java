/*
 * Exposes the devices and device groups a filter holds, using wildcard sets so each implementation
 * can return its own subclasses.
 */
package com.quabelor.reb.client.common;

import java.util.Set;

public interface FormDeviceFilter {

    Set<? extends AbstractFormDevice> getDevices();

    Set<? extends AbstractFormDeviceGroup> getDeviceGroups();
}
