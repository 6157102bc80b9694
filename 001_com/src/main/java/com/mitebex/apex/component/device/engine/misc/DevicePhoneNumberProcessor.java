package com.mitebex.apex.component.device.engine.misc;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.CountrySpecificDevice;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.FaxDevice;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.notifications.live.DispatchLiveNotification;
import com.mitebex.apex.services.PhoneNumberProcessor;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.foundation.utility.StringUtility;

/**
 * A helper class that converts a user input device location into a dialable phone number.
 * First, the class determines which country code should be applied to the input location.
 * Second, the class strips all non-digit characters from the input and prepends the dial code.
 */
public class DevicePhoneNumberProcessor extends AlarmPointObject {

	private DeviceService deviceService;
	private LocaleService localeService;
	
	/**
	 * Object constructor
	 * 
	 * @param deviceService device service instance
	 * @param localeService locale service instance
	 */
	public DevicePhoneNumberProcessor(DeviceService deviceService, LocaleService localeService) {
		if (deviceService == null)
		{
			throw new IllegalArgumentException ("deviceService must not be null");
		}
		
		if (localeService == null)
		{
			throw new IllegalArgumentException ("localeService must not be null");
		}
		
		this.deviceService = deviceService;
		this.localeService = localeService;
	}

	/**
	 * returns the phone number in expected format to send to CSP
	 * @param destPrependPlus if true, the returned string is prepended with + 
	 * @param device - device whose country is used
	 * @param pin - pin to be used
	 * @return phone number
	 */
	public String calculatePhoneNumber (boolean destPrependPlus, TextPhoneDevice device, String pin)
	{
		// The country can be null, and when the country code is used, getDialCode would then
		// throw.
		Country country = findCountryForDevice(device);
		
		StringBuilder builder = new StringBuilder();
		if (deviceService.isTextPhoneUsingCountryCode())
		{
			if (destPrependPlus)
				builder.append('+');
			
			builder.append(country.getDialCode());
		}
		else
		{
			// Without country codes, a leading '+' is kept only when the PIN itself starts with
			// one.
			if (!pin.isEmpty() && pin.startsWith("+"))
			{
				builder.append('+');
			}
		}
		
		// remove any non-digit characters
		builder.append(pin.replaceAll("[^\\d]", ""));
		
		return builder.toString();
	}
	
	/**
	 * returns the fax number in expected format to send to CSP
	 * @param destPrependPlus if true, the returned string is prepended with + 
	 * @param device - device whose country is used
	 * @param pin - pin to be used
	 * @return fax number
	 */
	public String calculateFaxNumber (boolean destPrependPlus, FaxDevice device, String pin)
	{
		// Fax numbers always get the dial code, whatever the text phone setting is; a null country
		// throws here.
		Country country = findCountryForDevice(device);
		
		StringBuilder builder = new StringBuilder();
		if (destPrependPlus)
			builder.append('+');
		
		builder.append(country.getDialCode());
		
		// remove any non-digit characters
		builder.append(pin.replaceAll("[^\\d]", ""));
		
		return builder.toString();
	}
	
	/**
	 * If a device's country field is set, return the country matching that code,
	 * otherwise use the owner's current country ID to geolocate the device
	 * 
	 * @param deviceId pk of device to find country for
	 * @return matching Country, or null if not found
	 */
	public Country findCountryForDevice(long deviceId) {
		Device device = deviceService.getDevice(deviceId);
		Country country = null;
		
		if (device instanceof CountrySpecificDevice) {
			// this device supports caching a country with the record, so let's try that first
			country = findCountryForDevice((CountrySpecificDevice)device);
		}
		
		// Falls back to the owner's current country, which also covers a CountrySpecificDevice
		// whose lookup came back null.
		if (country == null)
		{
			long countryId = device.getOwner().getCurrentCountryId();
			country = localeService.getCountryById(String.valueOf(countryId));
		}
		
		return country;
	}
	
	/**
	 * If a device's country field is set, return the country matching that code,
	 * otherwise use the owner's current country ID to find the country
	 * 
	 * @param device CountrySpecificDevice to lookup country against
	 * @return matching Country, or null if no matches found
	 */
	public Country findCountryForDevice(CountrySpecificDevice device) {
		Country country = null;
		
		if (!StringUtility.isEmptyString(device.getCountry())) {
			country = localeService.getCountryByCode(device.getCountry());
		}
		
		if (country == null)
		{
			// Stays 0 for other device types, so no owner lookup is made and null is returned.
			long countryId = 0;
			if (device instanceof TextPhoneDevice) {
				countryId = ((TextPhoneDevice)device).getOwner().getCurrentCountryId();
			}
			else if (device instanceof FaxDevice) {
				countryId = ((FaxDevice)device).getOwner().getCurrentCountryId();
			}
			
			// A country id of 0 or below is treated as not set.
			if (countryId > 0)
			{
				country = localeService.getCountryById(String.valueOf(countryId));
			}
		}
		
		return country;
	}
	/**
	 * Checks if device PIN is a valid phone number for the given live notification
	 * @param dispatchLiveNtfn live notification to check
	 * @return {@link PhoneNumberValidationResult}
	 */
	public static PhoneNumberValidationResult isValidPhoneNumber(DispatchLiveNotification dispatchLiveNtfn){
		
		PhoneNumberValidationResult result = new PhoneNumberValidationResult();
		
		// Anything other than a text phone notification, or a null one, is reported as valid with
		// a null number.
		if(dispatchLiveNtfn!=null && dispatchLiveNtfn.getDeviceType()==DeviceType.TEXT_PHONE) {
			
			String phoneNumber = dispatchLiveNtfn.getDevicePIN().getPin();
			boolean isValidPhoneNumber = PhoneNumberProcessor.isValidPhoneNumber(phoneNumber, dispatchLiveNtfn.getCountryCode());
			result.setPhoneNumber(phoneNumber);
			result.setValidPhoneNumber(isValidPhoneNumber);
		}
		return result;
		
	}
	
	/**
	 * Result of a phone number validation; valid unless shown otherwise
	 */
	public static class PhoneNumberValidationResult{
		/**
		 * Starts as valid, so a result that never gets checked counts as valid.
		 */
		boolean isValidPhoneNumber = true;
		String phoneNumber = null;
		public boolean isValidPhoneNumber() {
			return isValidPhoneNumber;
		}
		public void setValidPhoneNumber(boolean isValidPhoneNumber) {
			this.isValidPhoneNumber = isValidPhoneNumber;
		}
		
		public String getPhoneNumber() {
			return phoneNumber;
		}
		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
		
		
	}
}
