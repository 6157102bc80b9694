/*
 * Maps the three-digit status codes reported for SMS messages to constants that carry a
 * description, and sorts the constants into provider-delivered, device-delivered and failed
 * groups. convertToEnum turns a raw code into a constant, after which isProviderDelivered,
 * isDeviceDelivered and isFailed answer by membership in three fixed lists.
 */
package com.mitebex.apex.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public enum XMSmsStatus
{
	MESSAGE_UNKNOWN("001", "The message ID is incorrect or reporting is delayed."),
	MESSAGE_QUEUED("002", "The message could not be delivered and has been queued for attempted redelivery"),
	DELIVERED_TO_GATEWAY("003", "Delivered to the upstream gateway or network (delivered to the recipient)."),
	RECEIVED_BY_RECIPIENT("004", "Confirmation of receipt on the handset of the recipient."),
	ERROR_WITH_MESSAGE("005", "There was an error with the message, probably caused by the content of the message itself."),
	USER_CANCELLED_MESSAGE_DELIVERY("006", "The message was terminated by a user (stop message command) or by our staff."),
	ERROR_DELIVERING_MESSAGE("007", "An error occurred delivering the message to the handset."),
	MESSAGE_RECEIVED_BY_GATEWAY("008", "Message received by gateway."),
	ROUTING_ERROR("009", "An error occurred while attempting to route the message."),
	MESSAGE_EXPIRED("010", "Message has expired before we were able to deliver it to the upstream gateway. No charge applies."),
	MESSAGE_QUEUED_FOR_LATER_DELIVERY("011", "Message has been queued at the gateway for delivery at a later time (delayed delivery)."),
	OUT_OF_CREDIT("012", "The message cannot be delivered due to a lack of funds in your account. Please re-purchase credits."),
	CANNOT_ROUTE("114", "The allowable amount for MT messaging has been exceeded.");

	/**
	 * Each of the 13 constants sits in exactly one of these lists, so exactly one of the three
	 * is-methods is true for any constant; a new constant left out of all lists would answer false
	 * to all three.
	 */
	private static final List<XMSmsStatus> PROVIDER_DELIVERED = Arrays.asList(
			MESSAGE_UNKNOWN,
			MESSAGE_QUEUED,
			DELIVERED_TO_GATEWAY,
			MESSAGE_RECEIVED_BY_GATEWAY,
			MESSAGE_QUEUED_FOR_LATER_DELIVERY);
	private static final List<XMSmsStatus> DEVICE_DELIVERED = Arrays.asList(
			RECEIVED_BY_RECIPIENT);
	private static final List<XMSmsStatus> DELIVER_FAILED = Arrays.asList(
			ERROR_WITH_MESSAGE,
			USER_CANCELLED_MESSAGE_DELIVERY,
			ERROR_DELIVERING_MESSAGE,
			ROUTING_ERROR,
			MESSAGE_EXPIRED,
			OUT_OF_CREDIT,
			CANNOT_ROUTE);

	/**
	 * Code strings keep their leading zeros, e.g. "001", and convertToEnum relies on that exact
	 * form.
	 */
	private final String code;
	private final String description;

	XMSmsStatus(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getStatusCode() {
		return code;
	}

	public String getStatusDescription() {
		return description;
	}
	
	/**
	 * Compares codes as exact strings, so "114" gives CANNOT_ROUTE while "14", "999" or null gives
	 * MESSAGE_UNKNOWN, which counts as provider-delivered.
	 */
	public static XMSmsStatus convertToEnum(String statusCode) {
		for (XMSmsStatus sms : XMSmsStatus.values()) {
			if (sms.getStatusCode().equals(statusCode)) {
				return sms;
			}
		}
		return MESSAGE_UNKNOWN;
	}
	
	/**
	 * Collects constant names such as OUT_OF_CREDIT, not the description texts, in declaration
	 * order.
	 */
	public static Collection<String> getStatusDescriptionsAsStrings(){
		List<String> result = new ArrayList<>();
		
		for (XMSmsStatus statusdes : XMSmsStatus.values()) {
			result.add(statusdes.name());
		}
		
		return result;
	}
	
	public boolean isFailed() {
		return DELIVER_FAILED.contains(this);
	}
	
	public boolean isDeviceDelivered() {
		return DEVICE_DELIVERED.contains(this);
	}
	
	public boolean isProviderDelivered() {
		return PROVIDER_DELIVERED.contains(this);
	}
}
