package com.mitebex.apex.model;

import com.mitebex.foundation.utility.StringUtility;

/**
 * Represents the status of a resource.
 */
public enum DeviceStatus {
    /** This resource is active. */
    ACTIVE,

    /** This resource is not active. */
    INACTIVE;

    /**
     * Returns true if this <code>DeviceStatus</code> instance represents an
     * active status.
     * 
     * @return True if this <code>DeviceStatus</code> instance represents an
     *         active status; false otherwise.
     */
    public boolean isActive() {
        // Identity comparison on an enum constant; equals here behaves the same as ==.
        return this.equals(ACTIVE);
    }

    /**
     * Converts a String into an enumerated type.
     * <p>
     * A null or blank String defaults to {@link DeviceStatus#ACTIVE}.
     * <p>
     * Otherwise the String is trimmed, converted to upper case and read into
     * this enum. A String that names no constant of this enum causes an
     * exception.
     * 
     * @param typeStr
     *            A string "guess" on what the resource's status is.
     * @return The converted-to enum if the string is not blank, otherwise
     *         {@link DeviceStatus#ACTIVE} is returned.
     * 
     */
    public static DeviceStatus convertToEnumType(String typeStr) {
        // coerce it into what we think to be the enum definition
        DeviceStatus result = ACTIVE;
        // A null string is left at the ACTIVE default and never reaches valueOf.
        if (typeStr != null) {
            typeStr = typeStr.trim(); // remove space on either side
            // An all-space string trims to empty and also falls back to ACTIVE.
            if (typeStr.length() > 0) {
                // parse the string for naming convention match
                typeStr = typeStr.toUpperCase();
                // Matching is case-insensitive only because of the upper-casing above; an unknown
                // name such as "PAUSED" throws IllegalArgumentException instead of defaulting.
                result = Enum.valueOf(DeviceStatus.class, typeStr);
            }
        }
        return result;
    }

    /**
     * Returns the properly formatted display name for this device status. ie:
     * "Active" "Inactive"
     * 
     * @return properly formatted name.
     */
    public String getFormattedName() {
        // Formatting starts from toString, so overriding toString would change the display name as
        // well.
        return StringUtility.initialUpperCase(toString());
    }
}
