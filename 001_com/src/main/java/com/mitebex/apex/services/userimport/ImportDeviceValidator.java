/*
 * Checks one imported cell value against the rules for the device type named by its column header,
 * and records each failure in the shared ImportErrorCollection with the row and header name.
 * validateDevice first drops null values and unsupported device types, then picks a pattern from
 * ImportJobService by type. The phone-like types also check any matched country prefix against the
 * valid country codes, and text pagers check an optional provider against the known providers.
 * Callers read both the boolean result and the error collection.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.services.ImportJobService;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.PhoneNumberProcessor;

import java.util.Collection;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

class ImportDeviceValidator {
	/**
	 * Error sink shared with the other import validators; every rejection recorded below is added
	 * here.
	 */
	private final ImportErrorCollection errors;
	private final Set<DeviceType> supportedDeviceTypes;
	private final Set<String> textPagerProviders;
	private final Collection<String> validCountryCodes;
	
	
	ImportDeviceValidator(ImportErrorCollection errors, 
			Set<DeviceType> supportedDeviceTypes,
			Set<String> textPagerProviders, 
			Collection<String> validCountryCodes) {
		this.errors = errors;
		this.supportedDeviceTypes = supportedDeviceTypes;
		this.textPagerProviders = textPagerProviders;
		this.validCountryCodes = validCountryCodes;
	}
	
	/**
	 * Returns true only when the value passes its type's checks. A false from a null value, an
	 * unsupported type or the default branch adds no error, so false does not always mean an error
	 * was logged.
	 */
	boolean validateDevice(ImportHeader header, String value, long row) {
		if (value == null) {
			return false;
		}
		
		String headerName = header.getDeviceName().getName();
		DeviceType type = header.getDeviceName().getType();
		if (! supportedDeviceTypes.contains(type)) {
			return false;
		}
		switch (type) {

			case EMAIL: {  // validate the email by regex
				boolean isValid = ImportJobService.EMAIL_PATTERN.matcher(value).matches();
				if (! isValid) {
					String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_EMAIL);
					errors.add(row, error, headerName, ErrorClassification.ERROR);
				}
				return isValid;	
			}

			case TEXT_PHONE: {
				Matcher matcher = ImportJobService.SMS_PATTERN.matcher(value);
				boolean isValid = matcher.matches(); 
				if (! isValid) {
					String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_SMS);
					errors.add(row, error, headerName, ErrorClassification.ERROR);
					return false;
				}

				// group(1) is read only after matches() succeeded, because Matcher.group throws
				// IllegalStateException otherwise. A prefix not found in validCountryCodes records
				// an error but leaves the returned value true, so only the error collection shows
				// it.
				if (matcher.group(1) != null) { // there is a country code
					String country = PhoneNumberProcessor.getMatchingCountryCode(value, validCountryCodes);
					if (country == null) {
						String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_COUNTRY);
						errors.add(row, error, headerName, ErrorClassification.ERROR);
					}
				}
				return isValid;
			}
			
			case FAX: {
				Matcher matcher = ImportJobService.FAX_NUMBER.matcher(value);
				boolean isValid = matcher.matches();
				if (! isValid) {
					String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_FAX);
					errors.add(row, error, headerName, ErrorClassification.ERROR);
					return false;
				}
				
				// Same country-prefix check as TEXT_PHONE, and the result is also still true when
				// the country error is recorded.
				if (matcher.group(1) != null) { // there is a country code
					String country = PhoneNumberProcessor.getMatchingCountryCode(value, validCountryCodes);
					if (country == null) {
						String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_COUNTRY);
						errors.add(row, error, headerName, ErrorClassification.ERROR);
					}
				}
				return isValid;
			}
			
			case VOICE: {
				// check for a extension
				Matcher matcher = ImportJobService.PHONE_PATTERN_EXPLICIT_EXT.matcher(value);
				// The 100-character cap is tested first. Because && short-circuits, a
				// 101-character value fails without running the regex, and group(1) below is
				// reached only after a full match.
				boolean isValid = value.length() <= 100 && matcher.matches(); 
				if (! isValid) {
					String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_PHONE_EXT);
					errors.add(row, error, headerName, ErrorClassification.ERROR);
					return false;
				}
				
				if (matcher.group(1) != null) { // there is a country code
					String country = PhoneNumberProcessor.getMatchingCountryCode(value, validCountryCodes);
					if (country == null) {
						String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_COUNTRY);
						errors.add(row, error, headerName, ErrorClassification.ERROR);
					}
				}
				return isValid;
			}
				
			// Either the PIN form or the phone form is accepted, and no country check runs for
			// this type.
			case NUMERIC_PAGER: {
				Matcher pinMatcher = ImportJobService.NUMPAGER_PIN_PATTERN.matcher(value);
				Matcher vocMatcher = ImportJobService.PHONE_PATTERN_W_AREA_PARENS.matcher(value);
				
				if (pinMatcher.matches()) {
					return true;
				} else if (vocMatcher.matches()) {
					return true;
				} 
				String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_NUMERIC_PAGER);
				errors.add(row, error, headerName, ErrorClassification.ERROR);
				return false;				
			}
			
			case TEXT_PAGER: {
				Matcher txtPagerMatcher = ImportJobService.TEXTPAGER_PATTERN.matcher(value);

				if (txtPagerMatcher.matches()) {
					// An empty or whitespace-only provider group is accepted. A non-blank group
					// must be an exact member of textPagerProviders: if group(1) is "abc" and the
					// set has no "abc", the value fails and the message includes "abc".
					if (! StringUtils.isBlank(txtPagerMatcher.group(1)) 
							&& ! textPagerProviders.contains(txtPagerMatcher.group(1))) {
						
						String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_TEXT_PAGER_PROVIDER, txtPagerMatcher.group(1));
						errors.add(row, error, headerName, ErrorClassification.ERROR);
						return false;
					} else {
						return true;
					}
				} 
				
				String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_TEXT_PAGER);
				errors.add(row, error, headerName, ErrorClassification.ERROR);
				return false;	
			}
			
			default: {
				return false;
			}
		}
	}

}
