/*
 * Checks subscription form input on the server. Each method builds a fresh ValidationResult tagged
 * with a form field id and adds at most one error message, and the caller collects and inspects
 * the results. The validator keeps no state between calls.
 */
package com.quabelor.reb.client.subscription;

import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * [ SERVER VALIDATIONS ]
 */
public class SubscriptionFormValidator implements Serializable {
    private static final long serialVersionUID = -6843828042164362422L;

    private static final int MAX_NAME_LENGTH = 100;
    private static final int MAX_DESC_LENGTH=250;

    /**
     * An empty name reports only the required-field error, because the length check runs only for
     * non-empty names, so a name never gets both errors.
     */
    public ValidationResult validateName(final String name) {

        final ValidationResult result = new ValidationResult("panelNameId");

        if(ValidationHelper.isEmpty(name)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
         } else if(ValidationHelper.isExceedMaxChars(name, MAX_NAME_LENGTH)){
            // The limit is passed as a message argument, e.g. "100", for the message text to show.
            final  List<String> args= new ArrayList<String>();
            args.add (String.valueOf(MAX_NAME_LENGTH));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }

        return result;
    }

    /**
     * There is no required check here: an empty description passes, and only a length over 250
     * characters adds an error.
     */
    public ValidationResult validateDescription(final String desc) {
        final ValidationResult result = new ValidationResult("panelDescriptionId");

        if( ValidationHelper.isExceedMaxChars(desc, MAX_DESC_LENGTH)) {
            final  List<String> args= new ArrayList<String>();
            args.add (String.valueOf(MAX_DESC_LENGTH));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
         }

        return result;
    }

    public ValidationResult validateDeviceFilter(final DeviceFilter deviceFilter){
        final ValidationResult result = new ValidationResult("panelDescriptionId");

        // Fails only when the filter has neither selected nor visible devices; either one alone is
        // enough to pass.
        if( !deviceFilter.hasSelectedDevices() && !deviceFilter.hasVisibleDevices()) {
            result.addErrorMessage(ValidationMessageKey.ONE_DEVICE_MUST_BE_CHECKED);
        }

        return result;
    }
}
