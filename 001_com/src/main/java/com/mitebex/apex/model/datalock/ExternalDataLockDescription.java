package com.mitebex.apex.model.datalock;

/**
 * Specifies the non-persistent description for an external data lock.
 * 
 */
public class ExternalDataLockDescription {
    
    private String name;
    private String objectType;
    private String displayPropertyName;
    private String defaultLimitation;
    /**
     * Same encoding as ExternalDataLock.getOverridePermission: 1 means overridable and 0 means
     * not.
     */
    private long defaultOverridePermission;
    
    /**
     * Initialize the lock description with the following parameters.
     * 
     * @param name the name of the data lock
     * @param objectType the object type to which the lock applies 
     * @param displayPropertyName the property to be used to display the
     * external data object when locked
     * @param defaultLimitation the default limitation for the external data lock
     * @param defaultOverridePermission the default override permission for the 
     * external data lock.
     */
    public ExternalDataLockDescription(String name, String objectType, String displayPropertyName,
        String defaultLimitation, long defaultOverridePermission) {
        super();
        this.name = name;
        this.objectType = objectType;
        this.displayPropertyName = displayPropertyName;
        this.defaultLimitation = defaultLimitation;
        this.defaultOverridePermission = defaultOverridePermission;
    }

    /**
     * @return the name of the external data lock.
     */
    public String getName() {
        return name;
    }
    
    /**
     * @return the object type for the external data lock.
     */
    public String getObjectType() {
        return objectType;
    }
    
    /**
     * @return the display property name for the external data lock.
     */
    public String getDisplayPropertyName() {
        return displayPropertyName;
    }
    
    /**
     * @return the default limitation of the external data lock.
     */
    public String getDefaultLimitation() {
        return defaultLimitation;
    }
    
    /**
     * @return the default override permission of the external data lock.
     */
    public long getDefaultOverridePermission() {
        return defaultOverridePermission;
    }
}
