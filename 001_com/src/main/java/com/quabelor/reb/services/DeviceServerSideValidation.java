/*
 * Checks a list of devices on the server and gathers the outcome in one ValidationResults. Each
 * device is routed by type to a type-specific check, and every such check starts from a shared
 * general check of its name, its provider and the organisation's provider, looked up through the
 * given DeviceServiceImpl. A name check against the whole list follows for each device. Type
 * checks stop at a general error, so address and number checks only run on devices that passed.
 */
package com.quabelor.reb.services;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.devices.PhoneNumber;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.devices.VoiceDevice;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.services.DeviceServiceImpl;
import com.mitebex.foundation.utility.EmailValidator;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;
import java.util.List;

public class DeviceServerSideValidation implements Serializable {

	private static final long serialVersionUID = 1L;
	DeviceServiceImpl service;
	public DeviceServerSideValidation(DeviceServiceImpl service) {
		this.service = service;
	}

	public ValidationResults validateDevices(List<Device> devices) {

		ValidationResults results = new ValidationResults();

		// Each device adds two results, e.g. three devices yield six. The casts rely on getType
		// matching the device's concrete class, and types without a case get the general check
		// only.
		for (Device device : devices) {
			switch (device.getType()) {
			case EMAIL:
				results.addResult(validateEmailDevice((EmailDevice) device));
				break;
			case TEXT_PHONE:
				results.addResult(validateSmsPhone((TextPhoneDevice) device));
				break;
			case VOICE:
				results.addResult(validateVoicePhone((VoiceDevice) device));
				break;
			case TEXT_PAGER:
				results.addResult(validatePager((TextPagerDevice) device));
				break;
			default:
				results.addResult(generalDeviceValidation(device));
				break;	
			}
			results.addResult(validateDeviceNameInUser(devices, device));
		}

		return results;	
	}
	private ValidationResult validateEmailDevice(EmailDevice device) {
		
		ValidationResult result = generalDeviceValidation(device);
		
		if (result.isError()) {
			return result;
		}
		
		// An empty address is reported as a required field, and the format check runs only on a
		// non-empty address.
		if (StringUtility.isEmptyString(device.getAddress())) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
			return result;
		}
		boolean isValid = EmailValidator.isValid(device.getAddress());
		if(isValid==false){
			result.addErrorMessage(ValidationMessageKey.INVALID_EMAIL_FORMAT);
		}
		
		return result;
	}
	private ValidationResult validateSmsPhone(TextPhoneDevice device) {
		
		ValidationResult result = generalDeviceValidation(device);
		if (result.isError()) {
			return result;
		}
		return result;
	}

	private ValidationResult validateVoicePhone(VoiceDevice device) {

		ValidationResult result = generalDeviceValidation(device);
		
		if (result.isError()) {
			return result;
		}
		
		PhoneNumber phoneNumber = device.getPhoneNumber();
		
		String numberAsString = phoneNumber.getDialNumberAsString();
		
		// A voice device with no dial number text is reported as an invalid phone format rather
		// than as a missing field.
		if(StringUtility.isEmptyString(numberAsString)){
			result.addErrorMessage(ValidationMessageKey.INVALID_PHONE_FORMAT);
		}
		return result;
	}
	
	private ValidationResult validatePager(TextPagerDevice device) {

		ValidationResult result = generalDeviceValidation(device);
		if (result.isError()) {
			return result;
		}
		// no pager-specific checks beyond the general ones
		return result;
	}

	private ValidationResult generalDeviceValidation(Device device) {
		// The index is zero-based, so a device with sequence 1 maps to index 0 of the
		// deviceDetails results.
		ValidationResult result = new ValidationResult.Builder()
		.id("deviceDetails")
		.index(device.getSequence() - 1)
		.build();

		if (device.getName() == null) {

			result.addErrorMessage(ValidationMessageKey.DEVICE_NAME_IS_EMPTY);
		}
		else if (device.getProvider() == null) {
			result.addErrorMessage(ValidationMessageKey.PROVIDER_NAME_IS_EMPTY);
		}
		
	    // This lookup runs even after a name or provider error above, so one result can hold two
	    // messages. It asks whether the organisation has a provider for this device type, not
	    // whether the device has one.
	    OrgUserServiceProvider provider = service.findOrgUserServiceProviderFor(device.getOrganization(), device.getType()); 
	    if(provider == null) {//not valid provider 
	    	result.addErrorMessage(ValidationMessageKey.PROVIDER_NAME_DOES_NOT_EXIST);
	     }
		return result;
	}
	
	private ValidationResult validateDeviceNameInUser(List<Device> devices,
			Device device) {

		ValidationResult result =  new ValidationResult();
		for (int i = 0; i< devices.size(); i++) {
			// The device is compared with every entry, itself included, and the id test skips the
			// self match. Each other device with the same name and a different id adds one
			// message, e.g. three devices named Home give each device two.
			if (devices.get(i).getName().equals(device.getName()) && devices.get(i).getId() != device.getId()) {
				result.addErrorMessage(ValidationMessageKey.DEVICE_NAME_ALREADY_IN_USE, device.getName());
			}
		}
		return result;
	}

}
