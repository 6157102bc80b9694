/*
 * Mutable description of a message recipient: id, target name, description text and optional
 * device details, plus person and device active flags.
 */
package com.mitebex.apex.model.view;

import com.mitebex.apex.model.devices.DeviceType;

public class RecipientDescription {

    private Long id;
    private String targetName;
    private String description;
    /**
     * Set only through its setter; it stays null after construction.
     */
    private String searchableName;
    private DeviceType deviceType;
    /**
     * Boxed flags may be null; isDeviceActive is null unless the five-argument constructor or
     * setter supplies it.
     */
    private Boolean isDeviceActive;
    /**
     * Defaults to true; only setPersonActive changes it.
     */
    private Boolean isPersonActive = true;

    public RecipientDescription(Long id, String description) {
        // Shorter constructors chain to the full one, leaving target name, device type and device
        // active flag null as they are not given.
        this(id, null, description);
    }

    public RecipientDescription(Long id, String targetName, String description) {
        this(id, targetName, description, null, null);
    }

    public RecipientDescription(Long id, String targetName, String description, DeviceType deviceType, Boolean isDeviceActive) {
        this.id = id;
        this.targetName = targetName;
        this.description = description;
        this.deviceType = deviceType;
        this.isDeviceActive = isDeviceActive;
    }

    public String getTargetName() { return targetName; }

    public void setTargetName(String targetName) { this.targetName = targetName; }

    public Long getId() {
        return id;
    }

    public Boolean isPersonActive() {
        return isPersonActive;
    }

    public void setPersonActive(Boolean personActive) {
        isPersonActive = personActive;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Device type has no setter, so it is fixed at construction.
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    public Boolean isDeviceActive() {
        return isDeviceActive;
    }

    public void setDeviceActive(Boolean isDeviceActive) {
        this.isDeviceActive = isDeviceActive;
    }

    public String getSearchableName() {
        return searchableName;
    }

    public void setSearchableName(String searchableName) {
        this.searchableName = searchableName;
    }
}
