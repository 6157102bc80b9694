package com.mitebex.apex.datasynchronizer.processor;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Before the usual device field handling, cuts a phone number that includes a country prefix down
 * to its national significant number.
 */
public class TextPhoneRowSynchronizer extends EnterpriseDeviceRowSynchronizerImpl {

	@Override
    protected void updateFields() {
	    // determine if we can find an embedded country code in phone number
	    // and reduce it to the national significant number
	    FieldSynchronizer countryCode = (FieldSynchronizer) this.getFieldSynchronizers().get("country_code");
	    FieldSynchronizer phoneNumber = (FieldSynchronizer) this.getFieldSynchronizers().get("target_number");

	    // Without both fields, or with an empty number, the value is passed to the parent
	    // unchanged.
	    if(countryCode == null || phoneNumber == null || StringUtility.isEmptyString(phoneNumber.getStageFieldValue())) {
	        // can't do anything since we're missing one or the other, we'll let super handle the
	        // commit and default validation in this case
	    } else {
    	    // get the phone number object so we can validate
    	    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // The country code field serves as the default region when the number itself has
                // no international prefix.
                Phonenumber.PhoneNumber parsedPhone = phoneUtil.parse(phoneNumber.getStageFieldValue(), countryCode.getStageFieldValue());

                // if phone is possible and provides a country code
                if(parsedPhone != null && phoneUtil.isPossibleNumber(parsedPhone) && parsedPhone.hasCountryCode()){
                    // Only numbers that are possible for their region are rewritten; a number that
                    // cannot be parsed, or is not possible, is kept as it was staged.
                    phoneNumber.setStageFieldValue(phoneUtil.getNationalSignificantNumber(parsedPhone));
                }

            } catch (NumberParseException e) {
                // unparseable numbers are left unchanged
            }
	    }

	    // let default behaviors take effect
	    super.updateFields();
    }
}
