/*
 * Models a voice-call device whose dialable number is held in one PhoneNumber object. Before
 * storing a value, the setters validate each part with regex and length checks inherited from
 * DeviceImpl. The flat accessors for area code, country, extension and number read from or write
 * into that PhoneNumber, and the flat getters return null when it is null. getDetails and
 * getGlobalPIN both build their output from the same PhoneNumber, while the global dial number is
 * kept in a separate field.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.foundation.utility.StringUtility;

public class VoiceIVRDevice extends DeviceImpl implements CountrySpecificDevice {
	/**
	 * Allows digits, parentheses, dots, commas, spaces and hyphens; the extension pattern below
	 * also allows '#' and '*'.
	 */
	public static final String VOICE_PHONE_NUMBER_REGEX = "[0-9\\(\\)., -]+";
	public static final String PHONE_EXTENSION_NUMBER_REGEX = "[0-9\\(\\)., #\\*-]+";
	
	private static final long serialVersionUID = -660498053261471205L;
	
	private PhoneNumber phoneNumber = new PhoneNumber();
	
	/**
	 * Transient, so Java serialization does not write it, and it reads back as null after
	 * deserialization.
	 */
	private transient String globalDialNumber;

	/**
	 * Every new device starts as an active device in the DEVICE category.
	 */
	public VoiceIVRDevice(){
		setCategory(RecipientCategory.DEVICE);
		setStatus(DeviceStatus.ACTIVE);
	}

	@Override
	public GlobalPIN getGlobalPIN() {
		GlobalPIN gpin = new GlobalPIN();
		// The PIN is built only from this device's current PhoneNumber; nothing else is set on it
		// here.
		gpin.setPhoneNumber(this.getPhoneNumber());
		return gpin;
	}

	public PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(PhoneNumber phoneNumber) {
		// Every part is checked before the field is replaced: the area code must be digits only
		// with length 0 to 10, and the extension must match the extension pattern with length 0 to
		// 10.
		checkRegex("Phone Number", phoneNumber.getNumber(), VOICE_PHONE_NUMBER_REGEX);
		checkLength("Area Code", phoneNumber.getAreaCode(), 0, 10);
		checkRegex("Area Code", phoneNumber.getAreaCode(), "[0-9]*");
		checkRegex("Extension", phoneNumber.getExtension(), PHONE_EXTENSION_NUMBER_REGEX);
		checkLength("Extension", phoneNumber.getExtension(), 0, 10);
		this.phoneNumber = phoneNumber;
	}

	@Override
	public String getDetails() {
		String areaCode = getPhoneNumber().getAreaCode();
		String ext = getPhoneNumber().getExtension();

		// Add in formatting readability
		if (areaCode == null)
			areaCode = "";
		else
			areaCode = "(" + areaCode + ")";

		if (ext == null)
			ext = "";
		else
			ext = " ext: " + ext;

		// Null parts are simply dropped; e.g. area code "604", number "555-1234" and extension
		// "12" give "(604)555-1234 ext: 12", and with no area code or extension the result is just
		// "555-1234".
		return areaCode + getPhoneNumber().getNumber() + ext;
	}

	public void setAreaCode(String areaCode) {
		// Applies the same length and digit checks to the area code as setPhoneNumber does.
		checkLength("Area Code", areaCode, 0, 10);
		checkRegex("Area Code", areaCode, "[0-9]*");
		PhoneNumber pn = getPhoneNumber();
		if (pn == null)
			pn = new PhoneNumber();
		pn.setAreaCode(areaCode);
	}
	
	public String getAreaCode() {
		return getPhoneNumber() != null ? getPhoneNumber().getAreaCode() : null;
	}
	
	public void setCountry(String country) {
		PhoneNumber pn = getPhoneNumber();
		if (pn == null)
			pn = new PhoneNumber();
		pn.setCountryCode(country);
	}
	
	@Override
	public String getCountry() {
		return getPhoneNumber() != null ? getPhoneNumber().getCountryCode() : null;
	}

	public void setExtension(String extension) {
		// An empty extension skips both checks, so it can be stored as is; a non-empty one must
		// match the extension pattern and be at most 10 characters.
		if(!StringUtility.isEmptyString(extension)){
			checkRegex("Extension", extension, PHONE_EXTENSION_NUMBER_REGEX);
			checkLength("Extension", extension, 0, 10);
		}
		PhoneNumber pn = getPhoneNumber();
		if (pn == null){
			pn = new PhoneNumber();
		}
		pn.setExtension(extension);
	}
	
	public String getExtension(){
		return getPhoneNumber() != null ? getPhoneNumber().getExtension() : null;
	}

	public void setNumber(String number) {
		// Unlike setPhoneNumber, this checks only the number pattern.
		checkRegex("Phone Number", number, VOICE_PHONE_NUMBER_REGEX);
		PhoneNumber pn = getPhoneNumber();
		if (pn == null)
			pn = new PhoneNumber();
		pn.setNumber(number);
	}
	
	public String getNumber() {
		return getPhoneNumber() != null ? getPhoneNumber().getNumber() : null;
	}

	@Override
	public String getGlobalDialNumber() {
		// Independent of the PhoneNumber parts; it changes only through setGlobalDialNumber.
		return globalDialNumber;
	}

	@Override
	public void setGlobalDialNumber(String globalDialNumber) {
		this.globalDialNumber = globalDialNumber;
	}
}
