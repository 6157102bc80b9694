/*
 * Maps the provider's string response codes to enum constants and those constants to a
 * NotificationEventStatus: a code string goes through toEnum, then through membership checks
 * against three fixed lists, and anything in none of them is reported as a delivery failure.
 */
package com.quabelor.services.openmarket;

import com.mitebex.apex.model.notifications.NotificationEventStatus;

import java.util.Arrays;
import java.util.List;

public enum ResponseCode {
	MESSAGE_SENT("0"),
	PROCESSING_REQUEST("1"),
	MESSAGE_RECEIVED("2"),
	MESSAGE_BUFFERED_WITH_PROVIDER("3"),
	MESSAGE_DELIVERED("4"),
	UNDETERMINED_CARRIER_ID_FROM_DESTINATION_ADDR("345"),
	NONNUMERIC_DESTINATION_ADDR("349"),
	INVALID_DESTINATION_ADDR("351"),
	INVALID_DESTINATION_ADDR_COUNTRY_CODE("352"),
	DEACTIVATED_SMS_NUMBER("3041"),
	OTHER("");

	private String code;
	
	ResponseCode(String code) {
		this.code = code;
	}
	
	
	@Override
	public String toString() {
		return code;
	}

	/**
	 * Linear scan over all constants comparing code strings; any unmatched input, including null,
	 * yields OTHER, while an empty string matches OTHER directly.
	 */
	public static ResponseCode toEnum(String inputCode) {
		for (ResponseCode code : values()) {
			if (code.toString().equals(inputCode)) {
				return code;
			}
		}
		return OTHER;
	}

	public static NotificationEventStatus toNotificationEventStatus(ResponseCode code) {
		
		// Failure is the default, so DEACTIVATED_SMS_NUMBER, OTHER and null all end here; e.g.
		// "3041" gives DELIVERY_FAILURE while "4" gives DEVICE_DELIVERED.
		NotificationEventStatus status = NotificationEventStatus.DELIVERY_FAILURE;
		
		if (PROVIDER_DELIVERED.contains(code)) {
			status = NotificationEventStatus.PROVIDER_DELIVERED;
			
		} else if (DEVICE_DELIVERED.contains(code)) {
			status = NotificationEventStatus.DEVICE_DELIVERED;
			
		} else if (BOUNCED.contains(code)) {
			status = NotificationEventStatus.SMS_BOUNCED;
		}
		
		return status;
	}
	
	public static NotificationEventStatus toNotificationEventStatus(String code) {
		return toNotificationEventStatus(toEnum(code));
	}
	
	private static final List<ResponseCode> PROVIDER_DELIVERED = Arrays.asList(PROCESSING_REQUEST, MESSAGE_RECEIVED, MESSAGE_SENT, MESSAGE_BUFFERED_WITH_PROVIDER);
	private static final List<ResponseCode> DEVICE_DELIVERED = Arrays.asList(MESSAGE_DELIVERED);
	
	private static final List<ResponseCode> BOUNCED = Arrays.asList(
			UNDETERMINED_CARRIER_ID_FROM_DESTINATION_ADDR,
			NONNUMERIC_DESTINATION_ADDR,
			INVALID_DESTINATION_ADDR,
			INVALID_DESTINATION_ADDR_COUNTRY_CODE);	
}
