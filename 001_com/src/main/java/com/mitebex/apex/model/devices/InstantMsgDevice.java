/*
 * Models an instant-messaging device reached by an address of up to 100 characters. The address
 * serves as the delivery address in getGlobalPIN and as the display text.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;

public class InstantMsgDevice extends DeviceImpl {

	private static final long serialVersionUID = 4412653435693490398L;
	private String address;

    public InstantMsgDevice() {
        setCategory(RecipientCategory.DEVICE);
        setStatus(DeviceStatus.ACTIVE);
    }

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		// Passes null as the lower bound, so only the 100-character upper limit is given.
		checkLength("Address", address, null, 100);
		this.address = address;
	}

	@Override
	public String getDetails() {
		return getAddress();
	}

    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();
        gpin.setAddress(this.getAddress());
        return gpin;
    }

}
