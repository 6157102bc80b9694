/*
 * Maps each base kind of property value to a fixed integer code, converting to the code with
 * getDbValue and back with createFromDbValue.
 */
package com.quabelor.reb.client.properties;

import java.io.Serializable;

public enum PropertyBaseType implements Serializable {
    BOOLEAN                   (0 ),
    NUMBER                    (1 ),
    DECIMAL                   (2 ),
    TEXT                      (3 ),
    DATE_TIME                 (4 ),
    HIERARCHY                 (5 ),
    DURATION                  (6 ),
    LIST_TEXT_SINGLE_SELECT   (21),
    LIST_TEXT_MULTI_SELECT    (22),
    PASSWORD                  (23);
    
    private final int dbId;
    
    PropertyBaseType(int dbId) {
        this.dbId = dbId;
    }
    
    public int getDbValue() {
        return this.dbId;
    }
    
    /**
     * Scans the constants in declaration order and returns the one whose code matches; 22 gives
     * LIST_TEXT_MULTI_SELECT, while an unused code such as 7 throws.
     */
    public static PropertyBaseType createFromDbValue(int dbValue) {
        for (PropertyBaseType candidateValue : PropertyBaseType.values()) {
            if (candidateValue.getDbValue() == dbValue) {
                return candidateValue;
            }
        }
        throw new RuntimeException("dbValue does not map to PropertyBaseType possible value");
    }

}
