/*
 * Device with no real address, whose kind comes from a VirtualType. The GlobalPIN is always empty,
 * and the details come from the type's description.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;

public class VirtualDevice
    extends DeviceImpl {
    private static final long serialVersionUID = 1410721452048527400L;

    private VirtualType virtualType;

    public VirtualDevice() {
        super();
        setCategory( RecipientCategory.DEVICE );
        setStatus( DeviceStatus.ACTIVE );
    }

    /**
     * @return Returns the virtualType.
     */
    public VirtualType getVirtualType() {
        return virtualType;
    }

    /**
     * @param virtualType
     *            The virtualType to set.
     */
    public void setVirtualType( VirtualType virtualType ) {
        this.virtualType = virtualType;
    }

    /**
     * Returns a new GlobalPIN with no PIN or phone number set.
     */
    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();
        return gpin;
    }

    /** {@inheritDoc} **/
    @Override
    public String getDetails() {
        // Needs virtualType to be set; the result is the type's description, such as "Virtual
        // Email".
        return getVirtualType().getDescription();
    }
}
