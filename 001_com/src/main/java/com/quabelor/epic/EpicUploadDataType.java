/*
 * Upload kinds with display names; FILE and EXPORT have empty names.
 */
package com.quabelor.epic;

/**
 * The types of data upload Epic users may use.
 *
 */
public enum EpicUploadDataType {

    FILE(""),
    
    EXPORT(""),
    
    CLOUD_SYNC("Cloud Sync"),
    
    DATA_SYNC("DataSync"),
    
    ZIP_SYNC("Zip Sync");    

    private String userVisibleName;

    EpicUploadDataType(String userVisibleName) {
        this.userVisibleName = userVisibleName;
    }

    public String getUserVisibleName() {
        return this.userVisibleName;
    }

    /**
     * valueOf needs the exact constant name: unknown names throw IllegalArgumentException and null
     * throws NullPointerException. FILE also counts as zip sync.
     */
    public static boolean isZipSync(String dataType) {
        return ZIP_SYNC.equals(EpicUploadDataType.valueOf(dataType)) || FILE.equals(EpicUploadDataType.valueOf(dataType));
    }
}
