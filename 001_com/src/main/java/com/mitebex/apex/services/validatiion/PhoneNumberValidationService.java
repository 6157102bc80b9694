package com.mitebex.apex.services.validatiion;

import com.mitebex.apex.component.device.engine.misc.DevicePhoneNumberProcessor;
import com.mitebex.apex.model.notifications.live.LiveNotification;

/**
 * Verifies whether the phone number of a live notification is valid
 *
 */
public interface PhoneNumberValidationService {

	/**
	 * Returns a result object from the device phone number processor rather than a boolean, so
	 * callers can tell why a number was rejected.
	 */
	public DevicePhoneNumberProcessor.PhoneNumberValidationResult isValidPhoneNumber(LiveNotification liveNotification);

}
