package com.quabelor.reb.client.admin;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;

/**
 * Checks caller ID numbers before they are used; all methods are static.
 */
public class CallNumberValidator implements Serializable
{
    private static final long serialVersionUID = -7291088876294657578L;
    
    /*
     * Pattern Explanation:
     * 
     * 1. ^ asserts position at start of the string
     * 2. \+? matches the character + literally (case sensitive)
     *    Quantifier: ? Between zero and one time, as many times as possible [greedy]
     * 3. [0-9] a single character in the Latin alphabet range 0 to 9 (case sensitive)
     *    Quantifier: {1,15} Between 1 and 15 times, as many times as possible [greedy]
     * 4. $ asserts position at end of the string
     * 
     */
    private static final String CALLER_ID_REGEX = "^\\+?[0-9]{1,15}$";
    
    /**
     * Returns an empty result when the number is valid. Null or empty input, spaces, dashes or
     * more than 15 digits each add the same single error, e.g. "+14155550100" passes and "+1 415"
     * fails.
     */
    public static ValidationResult validateNumber(String callerId)
    {
        ValidationResult validationResult = new ValidationResult();
        
        if ( ValidationHelper.isEmpty(callerId) || !callerId.matches(CALLER_ID_REGEX) ) {
            validationResult.addErrorMessage(ValidationMessageKey.MUST_HAVE_NO_SPACES_OR_NON_NUMERICAL_CHARACTERS_EXCEPT_FOR_PLUS);
        }
        
        return validationResult;
    }
}
