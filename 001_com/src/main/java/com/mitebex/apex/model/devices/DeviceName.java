/*
 * Extends ContentDeviceName with a settable name, description, id and DeviceType, plus a read-only
 * type name.
 */
package com.mitebex.apex.model.devices;

import com.quabelor.model.content.ContentDeviceName;

/**
 * The name of a device
 */
public interface DeviceName extends ContentDeviceName {

  public void setName(String name);

  public String getDescription();

  public void setDescription(String description);

  public long getId();

  public void setId(long id);

  public DeviceType getType();

  public void setType(DeviceType type);

  public String getTypeName();

}
