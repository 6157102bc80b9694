/*
 * Static helpers that build notification response events and inject them through
 * NotificationService, plus phone-number, voicemail and authentication helpers used around those
 * events. The class is abstract and has only static members, so it is used without instances.
 * injectNotificationEvent builds on createNotificationEvent, and the invalid-SMS and invalid-email
 * builders share createInvalidDeviceNotificationEvent, which marks a DEVICE_INVALID delivery
 * failure. The number helpers strip punctuation before checking whether a dialed number contains a
 * device's contact number. resolveNotificationsAuthStatus collects notification ids into lists the
 * caller passes in and returns a bypass flag.
 */
package com.quabelor.reb.util;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.CountrySpecificDevice;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.PhoneNumber;
import com.mitebex.apex.model.devices.VoiceDevice;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("deprecation")
public abstract class NotificationEventUtil {
	private static final FormattedLogging LOGGER = FormattedLogging
			.getLogger(NotificationEventUtil.class);
	private static final String INVALID_EMAIL_DEVICE_MSG = "Notification not delivered because the email bounced.";

	/**
	 * 12-hour clock with AM/PM marker, zone, abbreviated month and day of month; no year.
	 */
	private static final String SHIFT_DATE_TIME_FORMAT = "hh:mm a z MMM dd";

	public static void injectNotificationEvent(NotificationService notificationService,
			Notification notification, NotificationEventStatus status,
			String message, long nodeId, String nodeName,
			AlarmPointAuditEventType type) {
		ProcessNotificationResponseMessage notificationEvent = createNotificationEvent(
				status, notification.getId(), nodeId, nodeName);
		// The same text is both the only audit token and the message.
		notificationEvent.setAuditEventTokens(Arrays.asList(new String[] { message }));
		notificationEvent.setMessage(message);
		notificationEvent.setAuditEventType(type);
		notificationEvent.setCompanyName(notification.getCompanyName());
		notificationService.injectResponseMessage(notificationEvent);
	}

	public static void injectInvalidDeviceNotificationEvent(
			NotificationService notificationService, 
			LiveNotification notification, 
			String dialedNumber) {
		
		ProcessNotificationResponseMessage invalidDeviceEvent = new ProcessNotificationResponseMessage();
		invalidDeviceEvent.setTargetNotificationId(notification.getId());
		invalidDeviceEvent.setResponseTime(new Date().getTime());
		invalidDeviceEvent.setAuditEventType(AlarmPointAuditEventType.DEVICE_INVALID);
		invalidDeviceEvent.setCompanyName(notification.getCompanyName());
		// The dialed number is stored under "replier_address" and the device id as text under
		// "contactid"; no node id or name is set.
		invalidDeviceEvent.setStringValue("replier_address", dialedNumber);
		invalidDeviceEvent.setStringValue("contactid", Long.toString(notification.getDeviceId()));
		invalidDeviceEvent.setStatus(NotificationEventStatus.DELIVERY_FAILURE);
		notificationService.injectResponseMessage(invalidDeviceEvent);
	}

	public static ProcessNotificationResponseMessage createNotificationEvent(
			NotificationEventStatus status, long ntfnId, long nodeId,
			String nodeName) {
		ProcessNotificationResponseMessage notificationEvent = new ProcessNotificationResponseMessage();
		notificationEvent.setStatus(status);
		notificationEvent.setTargetNotificationId(ntfnId);
		notificationEvent.setResponseTime(new Date().getTime());

		// Node id and name are set only when positive and non-empty, otherwise left unset.
		if (nodeId > 0) {
			notificationEvent.setNodeId(nodeId);
		}
		if (!StringUtility.isEmptyString(nodeName)) {
			notificationEvent.setNodeName(nodeName);
		}

		return notificationEvent;
	}

	public static AlarmPointAuditEventType getAuditEventTypeForVoicemail(
			String voicemailOption) {

		AlarmPointAuditEventType eventType;

		// Matching is case-insensitive; unknown values fall through default to the hang-up type,
		// and a null option throws NullPointerException.
		switch (voicemailOption.toUpperCase()) {
		case "CONTENT_AND_CALLBACK":
			eventType = AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CONTENT_AND_CALLBACK;
			break;
		case "CONTENT":
			eventType = AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CONTENT;
			break;
		case "CALLBACK":
			eventType = AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CALLBACK;
			break;
		default:
		case "HANG_UP":
		case "NO_RESPONSE":
			eventType = AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_VOICEMAIL_HANG_UP;
			break;
		}
		return eventType;
	}

	public static String getDialNumber(DeviceService deviceService, LocaleService localeService,
			PhoneNumber phoneNumber, long deviceId) {
		// Fills in the dial code on the caller's PhoneNumber only when it is blank, so the object
		// is changed for later callers.
		if (StringUtils.isBlank(phoneNumber.getCountryDialCode())) {
			Country country = findCountryForDevice(deviceService, localeService, deviceId, 
					phoneNumber.getCountryCode());
			phoneNumber.setCountryDialCode(country.getDialCode());
		}
		return phoneNumber.getDialNumberAsString();
	}

	public static String getAuditCountryCode(String dialedNumber, Device device) {
		// Returns the device's country code only for a voice device whose contact number appears
		// in the non-empty dialed number; otherwise "".
		if (device != null && device instanceof VoiceDevice && !StringUtility.isEmptyString(dialedNumber)) {
			PhoneNumber pNumber = ((VoiceDevice) device).getPhoneNumber();
			if (pNumber != null && pNumber.getCountryCode() != null) {
				if (dialedNumberContainsContactNumber(dialedNumber, pNumber.getNumber())) {
					return pNumber.getCountryCode();
				}
			}
		}
		return "";
	}

	public static boolean resolveNotificationsAuthStatus(NotificationService notificationService,
			CompanyConstantService companyConstantService, 
			Long orgId, long personId, Long deviceId, boolean isPlayMsgOnly, boolean isPreview, List<Long> authNotificationIds, 
			List<Long> allNotificationIds, int sessionId, List<Long> excludeIds) {

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("resolveNotificationsAuthStatus start, sessionId:" + sessionId);
		}

		// The id lists belong to the caller and are only appended to, never cleared.
		List<PersonNotification> personNotificationAndValidation = notificationService.getPresentableNtfnsForDevice(
				personId, deviceId, excludeIds, isPreview);
		boolean bypassAll = false;

		for (PersonNotification notification : personNotificationAndValidation) {
			
			Event event = notification.getEvent();
			EventMetadata metadata = event.getEventMetadata();
			
			// A notification counts only if its event is an application or recording message and
			// it is not a conclusion, or is a live conclusion.
			if (isNotificationEventToBeProcessed(event) && 
					(!notificationService.isConclusionNotification(notification) 
							|| notificationService.isLiveConclusionNotification(notification))) {
				boolean isRequireAuth = Boolean.parseBoolean(event.getEventMetadata().getRequireAuthentication());
				boolean isBypassIntro = Boolean.parseBoolean(event.getEventMetadata().getBypassPhoneIntro());
				// Once true it stays true: one counted notification with bypass-intro and a voice
				// live child makes the result true.
				bypassAll = bypassAll 
							|| (isBypassIntro && hasLiveNotificationForVoiceDevice(notification));

				// Outside preview, only non-preview notifications are collected, and the auth list
				// is a subset of the all list. In preview, the first preview notification is added
				// and the loop stops, so at most one id is added.
				if (!isPreview) {
					if (!metadata.isPreview()) {
						allNotificationIds.add(notification.getId());
						if (isRequireAuth) {
							authNotificationIds.add(notification.getId());
						}
					}
				} else {
					if (metadata.isPreview()) {
						allNotificationIds.add(notification.getId());
						break;
					}
				}
			}
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("resolveNotificationsAuthStatus end, sessionId:" + sessionId);
		}

		return bypassAll;
	}

	public static boolean hasLiveNotificationForVoiceDevice(PersonNotification personNtfn) {
		if (personNtfn == null) {
			return false;
		}
		// Searches two levels, person to device notifications to live notifications, and returns
		// true at the first VOICE or VOICE_IVR live child.
		for (Notification childOfPersonNtfn : personNtfn.getChildren()) {
			if (childOfPersonNtfn instanceof DeviceNotification) {
				DeviceNotification deviceNtfn = (DeviceNotification) childOfPersonNtfn;
				for (Notification childOfDeviceNtfn : deviceNtfn.getChildren()) {
					if (childOfDeviceNtfn instanceof LiveNotification) {
						LiveNotification liveNtfn = (LiveNotification) childOfDeviceNtfn;
						if (liveNtfn.getDeviceType() == DeviceType.VOICE
								|| liveNtfn.getDeviceType() == DeviceType.VOICE_IVR) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean isNotificationEventToBeProcessed(
			Event event) {
		return isNotificationREB(event) || isNotificationRecording(event);
	}

	public static boolean isNotificationREB(Event event) {
		return event != null && event.isApplicationMessage();
	}

	public static boolean isNotificationRecording(Event event) {

		return event != null && event.isRebRecordingMessage();
	}

	// the audit number for voice devices is formatted as "areacode-number" when the dialed number
	// contains the device's contact number.
	public static String getAuditNumber(String dialedNumber, Device device) {

		// A null number gives "", and every '+' is removed.
		String auditNumber = dialedNumber == null ? "" : dialedNumber.replaceAll("[\\+]", "");

		if (device != null && device instanceof VoiceDevice) {
			PhoneNumber pNumber = ((VoiceDevice) device).getPhoneNumber();
			if (pNumber != null && pNumber.getAreaCode() != null) {
				// E.g. dialed "+15551234567" becomes "15551234567", which contains contact
				// "123-4567" once stripped to "1234567", so with area code "555" the result is
				// "555-123-4567".
				if (dialedNumberContainsContactNumber(auditNumber, pNumber.getNumber())) {
					auditNumber = pNumber.getAreaCode() + '-' + pNumber.getNumber();
				}
			}
		}
		return auditNumber;
	}

	private static boolean dialedNumberContainsContactNumber(String number, String contactNumber) {

		if (StringUtility.isEmptyString(contactNumber)) {
			return false;
		}
		// The dialed number loses hyphens, whitespace and parentheses; the contact number loses
		// hyphens, parentheses and plain spaces. An empty contact number never matches.
		return number.replaceAll("[\\-\\s\\(\\)]", "").contains(contactNumber.replaceAll("[\\-\\(\\)\\ ]", ""));
	}

	private static Country findCountryForDevice(DeviceService deviceService, 
			LocaleService localeService,
			long deviceId, String countryCode) {
		Country country;
		// An explicit country code wins; otherwise the device's own country is used, then its
		// owner's current-site country. The device must be a CountrySpecificDevice for the cast.
		if (countryCode != null && !countryCode.isEmpty()) {
			country = localeService.getCountryByCode(countryCode);
		} else { // use the country from the device or its owner's current site
			Device device = deviceService.getDevice(deviceId);
			if (((CountrySpecificDevice) device).getCountry() != null) {
				country = localeService.getCountryByCode(((CountrySpecificDevice) device).getCountry());
			} else {
				country = device.getOwner().getCurrentSite().getAddress().getCountry();
			}
		}

		return country;
	}

	public static ProcessNotificationResponseMessage createInvalidSMSDeviceNotificationEvent(long ntfnId, String replierAddress) {
		// Empty code and description mean no message is set.
		return createInvalidSMSDeviceNotificationEvent("", "", ntfnId, replierAddress);
	}

	public static ProcessNotificationResponseMessage createInvalidSMSDeviceNotificationEvent(String responseCode, String responseDescription, 
			long ntfnId, String replierAddress) {		
		ProcessNotificationResponseMessage invalidDeviceMessage = createInvalidDeviceNotificationEvent(ntfnId, replierAddress);

		// The message is set only when both parts are non-empty, e.g. code "30" and description
		// "Bad number" give "[30] Bad number".
		if (!StringUtility.isEmptyString(responseCode) 
				&& !StringUtility.isEmptyString(responseDescription)) {			
			invalidDeviceMessage.setMessage("[" + responseCode + "] " + responseDescription);
		}

		return invalidDeviceMessage;
	}

	public static ProcessNotificationResponseMessage createInvalidEmailDeviceNotificationEvent(long ntfnId, String replierAddress) {
		ProcessNotificationResponseMessage invalidDeviceMessage = createInvalidDeviceNotificationEvent(ntfnId, replierAddress);
		invalidDeviceMessage.setMessage(INVALID_EMAIL_DEVICE_MSG);
		return invalidDeviceMessage;
	}

	public static ProcessNotificationResponseMessage createInvalidDeviceNotificationEvent(long ntfnId, String replierAddress) {
		// Sets no company name or contactid and does not inject the message; the caller must send
		// it.
		ProcessNotificationResponseMessage invalidDeviceMessage = new ProcessNotificationResponseMessage();

		invalidDeviceMessage.setTargetNotificationId(ntfnId);
		invalidDeviceMessage.setStringValue("replier_address", replierAddress);
		invalidDeviceMessage.setResponseTime(new Date().getTime());
		invalidDeviceMessage.setAuditEventType(AlarmPointAuditEventType.DEVICE_INVALID);
		invalidDeviceMessage.setStatus(NotificationEventStatus.DELIVERY_FAILURE);
		return invalidDeviceMessage;
	}
	
	public static boolean exceededVoicemailRetries(LiveNotification notification) {
		// A negative attempt count is treated as 0. Only limits from 0 to 9 are accepted; any
		// other limit, or a missing one, stays 0, which makes the result true. E.g. limit 3: 2
		// attempts gives false, 3 gives true.
		int vmRetryAttempt = Math.max(0, notification.getVoicemailRetryAttempts());
		int maxRetries = 0; // disable voicemail by default

		Event event = notification.getEvent();
		if (event != null && event.getEventMetadata() != null) {
			Integer maxRetriesForNtfn = event.getEventMetadata().getVoicemailNumRetries();
			if (maxRetriesForNtfn != null
					&& maxRetriesForNtfn < 10
					&& maxRetriesForNtfn >= 0) {
				maxRetries = maxRetriesForNtfn;
			}
		}
		return vmRetryAttempt >= maxRetries;
	}
	
	public static String formatDateInTimezone(long dateUTC, TimeZone timeZone) {
		// A new formatter per call, using the default locale for month names and AM/PM.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SHIFT_DATE_TIME_FORMAT);
		simpleDateFormat.setTimeZone(timeZone);
		// dateUTC is milliseconds since the epoch, printed in the given zone.
		return simpleDateFormat.format(new Date(dateUTC));
	}
}
