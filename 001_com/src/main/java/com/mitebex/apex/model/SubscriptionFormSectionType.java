/*
 * Maps each subscription form section type to the short id used for storage, and back again.
 */
package com.mitebex.apex.model;

public enum SubscriptionFormSectionType {
    DEVICE_FILTER((short)1);

    private final short dbTypeId;

    private SubscriptionFormSectionType(short dbTypeId) {
        this.dbTypeId = dbTypeId;
    }

    public short getDBTypeId() {
        return dbTypeId;
    }

    /**
     * Linear scan over the constants; any id other than 1 throws rather than returning null.
     */
    public static SubscriptionFormSectionType createFromDbValue(short dbTypeId) {
        for (SubscriptionFormSectionType candidateValue : values()) {
            if (candidateValue.dbTypeId == dbTypeId) {
                return candidateValue;
            }
        }
        throw new IllegalArgumentException("dbValue " + dbTypeId + " does not map to SubscriptionFormSectionType possible value");
    }
}
