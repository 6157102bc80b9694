/*
 * Represents a standard device name: a name, a display description and a DeviceType that
 * organization-specific names can be based on. Instances order by type and then by case-sensitive
 * name. webUpdated is a plain value held for the auditable interface.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.AuditableModelObject;
import com.mitebex.apex.model.LogMessages;

/**
 * This class is meant to represent a standard Device Name. It is also the
 * class off which an organizational version of a device type can be based.
 * 
 */
public class StandardDeviceName
    extends AlarmPointModelObject
    implements Comparable<StandardDeviceName>, DeviceName, AuditableModelObject {
    private static final long serialVersionUID = 1L;
    // this is only a display string, not an actual model object.
    protected String description;
    protected String name;
    protected DeviceType type;
    private Long webUpdated;

    public StandardDeviceName() {
        super();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription( String description ) {
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName( String name ) {
        this.name = name;
    }

    @Override
    public DeviceType getType() {
        return type;
    }

    @Override
    public void setType( DeviceType type ) {
        this.type = type;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return StandardDeviceName.class;
    }

    /**
     * A null argument throws ClassCastException with a logged message, not NullPointerException.
     * Otherwise instances order by DeviceType's natural order, then by name with case-sensitive
     * String.compareTo, so "Pager" sorts before "pager".
     */
    @Override
    public int compareTo( StandardDeviceName o ) {
        if ( o == null ) {
            throw new ClassCastException( logString( LogMessages.INVALID_COMPARE ) );
        }

        int retVal = getType().compareTo( o.getType() );

        if ( retVal == 0 ) {
            retVal = getName().compareTo( o.getName() );
        }

        return retVal;
    }

    /**
     * Substitutes "UNKNOWN" when no type is set.
     */
    @Override
    public String getTypeName() {
        return getType() != null ? getType().toString() : "UNKNOWN";
    }

    @Override
    public Long getWebUpdated() {
        return webUpdated;
    }

    @Override
    public void setWebUpdated( Long webUpdated ) {
        this.webUpdated = webUpdated;
    }

}
