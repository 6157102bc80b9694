/*
 * Checks whether the text-phone device behind a live notification has a phone number that is valid
 * for that device's country. It goes from the notification to its parent, narrows it to a device
 * notification and then to a text-phone device, and finds the country through a
 * DevicePhoneNumberProcessor built from the two injected services. It then validates the number
 * with PhoneNumberProcessor, using that country's code as the default region.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.component.device.engine.misc.DevicePhoneNumberProcessor;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.services.validatiion.PhoneNumberValidationService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.LocaleService;

public class PhoneNumberValidationServiceImpl implements PhoneNumberValidationService {

	private DeviceService deviceService;
	private LocaleService localeService;

	@Override
	public DevicePhoneNumberProcessor.PhoneNumberValidationResult isValidPhoneNumber(LiveNotification liveNotification) {
		// This is returned unchanged when the notification is null, its parent is not in the
		// DEVICE category, or the device is not a text phone, so callers see the result's default
		// field values in those cases.
		DevicePhoneNumberProcessor.PhoneNumberValidationResult result = new DevicePhoneNumberProcessor.PhoneNumberValidationResult();
		if (liveNotification != null && liveNotification.getParent().getCategory() == NotificationCategory.DEVICE) {
			// The cast depends on the DEVICE category check above to ensure the parent is a
			// DeviceNotification.
			DeviceNotification dnotification = (DeviceNotification) liveNotification.getParent();
			Device device = dnotification.getDevice();
			if (device.getType() == DeviceType.TEXT_PHONE) {
				TextPhoneDevice tdevice = (TextPhoneDevice)device;
				DevicePhoneNumberProcessor processor = new DevicePhoneNumberProcessor(deviceService, localeService);
				Country country = processor.findCountryForDevice(tdevice);
				// A null code means no default region, so PhoneNumberProcessor adds a leading '+'
				// and the number must carry its own calling code to pass.
				String countryCode = country == null ? null : country.getCountryCode();
				String phoneNumber = tdevice.getPhoneNumber();
				boolean isValidPhoneNumber = PhoneNumberProcessor.isValidPhoneNumber(phoneNumber, countryCode);
				result.setPhoneNumber(phoneNumber);
				result.setValidPhoneNumber(isValidPhoneNumber);
			}
			
		}
		return result;
	}
	
	public void setDeviceService(DeviceService deviceService) {
		this.deviceService = deviceService;
	}
	
	public void setLocaleService(LocaleService localeService) {
		this.localeService = localeService;
	}
}
