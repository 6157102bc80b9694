/*
 * Checks a subscription's name, description and notification delay against fixed length and range
 * limits. Each method builds a fresh ValidationResult keyed by a form field id and adds at most
 * one error, so callers can map each result back to its input. The class keeps no per-call state.
 */
package com.mitebex.apex.services.validatiion;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionValidator implements Serializable {
	 private static final long serialVersionUID = -6843828042164362422L;
	
	 private final static int SUB_NAME_MAX_CHARS_LENGTH = 100;
	 private final static int SUB_DESC_MAX_CHARS_LENGTH = 200;
	 private final static int MAX_NOTIFICATION_DELAY = 999;

	 private static final String SUBSCRIPTION_NAME_FIELD_ID = "subscriptionName";
	 private static final String SUBSCRIPTION_DESC_FIELD_ID = "subscriptionDesc";
	 private static final String SUBSCRIPTION_NOTIFICATION_DELAY_FIELD_ID = "notificationDelay";
	 
	
	public ValidationResult validateSubscriptionName(String name,boolean checkRequired){
		ValidationResult result = new ValidationResult(SUBSCRIPTION_NAME_FIELD_ID);

		// The length test sits in the else branch, so a required but empty name reports only the
		// required error; when checkRequired is false, an empty name falls through to the length
		// test instead. A 101-character name yields EXCEEDED_MAX_CHARS_LENGTH with the argument
		// "100".
		if (checkRequired && ValidationHelper.isEmpty(name)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);

		} else if (ValidationHelper.isExceedMaxChars(name, SUB_NAME_MAX_CHARS_LENGTH)) {
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(SUB_NAME_MAX_CHARS_LENGTH));
			result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
		}

		return result;
	}
	
	public ValidationResult validateSubscriptionDesc(String description){
		ValidationResult result = new ValidationResult(SUBSCRIPTION_DESC_FIELD_ID);
		// The limit goes into the message arguments so the shown message can state it; a
		// 201-character description gets the argument "200".
		if(ValidationHelper.isExceedMaxChars(description, SUB_DESC_MAX_CHARS_LENGTH)){
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(SUB_DESC_MAX_CHARS_LENGTH));
			result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
		}
		return result;
	}
	
	public ValidationResult validateNotificationDelay(String notificationDelay){
		ValidationResult result = new ValidationResult(SUBSCRIPTION_NOTIFICATION_DELAY_FIELD_ID);

		if(! ValidationHelper.isPositiveInteger(notificationDelay)){
			result.addErrorMessage(ValidationMessageKey.MUST_BE_POSITIVE_NUMBER);
			
		} else if (Integer.parseInt(notificationDelay) > MAX_NOTIFICATION_DELAY){
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(MAX_NOTIFICATION_DELAY));
			result.addErrorMessage(ValidationMessageKey.CANNOT_BE_GREATER_THAN, args);
		}
		
		return result;
	}
}
