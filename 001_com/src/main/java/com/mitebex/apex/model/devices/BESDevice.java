/*
 * Models a BlackBerry device reached by a single address of up to 100 characters. The address
 * serves as the delivery address in getGlobalPIN and as the display text in getDetails.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;

public class BESDevice extends DeviceImpl {

	private static final long serialVersionUID = 400751001175809044L;
	private String address;

	public BESDevice() {

		setCategory(RecipientCategory.DEVICE);
		setStatus(DeviceStatus.ACTIVE);
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.Device#getGlobalPIN()
	 */
    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();
        gpin.setAddress(this.getAddress());
        return gpin;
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
		return this.getAddress();
	}

}
