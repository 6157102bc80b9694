/*
 * Holds one global PIN entry with its id, PIN string, phone number, address, target name and
 * linked live notification, each set through plain accessors. toString uses the first non-null of
 * PIN, address and phone number as the entry's text. simpleCopy builds a copy without the
 * notification.
 */
package com.mitebex.apex.component;

import com.mitebex.apex.model.devices.PhoneNumber;
import com.mitebex.apex.model.notifications.live.LiveNotification;

public class GlobalPIN {
	private long globalPinId;
	private String pin;
	private PhoneNumber phoneNumber;
	private String address;
	private LiveNotification liveNotification;
	private String targetName;

	public GlobalPIN() {
	}

	@Override
	public String toString() {
		// Stays an empty string when PIN, address and phone number are all null; for example a PIN
		// of "1234" wins even when an address is also set.
		String result = "";

		if (getPin() != null) {
			result = getPin();
		} else if (getAddress() != null) {
			result = getAddress();
		} else if (getPhoneNumber() != null) {
			result = getPhoneNumber().getDialNumberAsString();
		}

		return result;

	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(PhoneNumber phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public long getGlobalPinId() {
		return globalPinId;
	}

	public void setGlobalPinId(long globalPinId) {
		this.globalPinId = globalPinId;
	}

	public LiveNotification getLiveNotification() {
		return liveNotification;
	}

	public void setLiveNotification(LiveNotification liveNotification) {
		this.liveNotification = liveNotification;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String recipientTarget) {
		this.targetName = recipientTarget;
	}

	/**
	 * returns a copy of this GlobalPIN but its liveNotification will be null;
	 */
	public GlobalPIN simpleCopy() {

		GlobalPIN gpin = new GlobalPIN();
		gpin.address = this.address;
		gpin.globalPinId = this.globalPinId;
		// Fields are assigned by reference, so the copy shares the same PhoneNumber object with
		// this entry.
		gpin.phoneNumber = this.phoneNumber;
		gpin.pin = this.pin;
		gpin.targetName = this.targetName;

		return gpin;

	}
}
