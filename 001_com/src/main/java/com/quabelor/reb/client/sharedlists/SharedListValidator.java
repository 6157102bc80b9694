package com.quabelor.reb.client.sharedlists;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Collects errors across chained validate calls; results accumulate in one instance, so reuse an
 * instance only for one validation pass.
 */
public class SharedListValidator implements Serializable{
    private static final long serialVersionUID = 3210655663356470488L;

    private  ValidationResults validationResults= new ValidationResults();

    private void addErrorResult (String fieldId, ValidationMessageKey messageKey, String... args){
        ValidationResult result=new ValidationResult(fieldId);
        // The varargs become the message arguments; with none passed the list is empty.
        result.addErrorMessage(messageKey, Arrays.asList(args));
        validationResults.addResult(result);
    }

    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ] validate shared list description
     * @param sharedList
     * @return sharedlist
     */

    public SharedListValidator validateDescription (SharedList sharedList){
        return validateDescription( sharedList.getDescription() );
    }

    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ] validate the passed description string
     * @param description
     * @return sharedlist
     */

    public SharedListValidator validateDescription (String description){

        // Checked against the cleaned description, so a null stored description is judged through
        // its cleaned form.
        if(ValidationHelper.isExceedMaxChars(description, SharedList.DESCRIPTION_MAX_CHARS)){
            addErrorResult(SharedList.DESCRIPTION_FIELD_ID, ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH,String.valueOf(SharedList.DESCRIPTION_MAX_CHARS));
         }
        return this;
    }


    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ]Validate the shared list's required name
     * @param sharedList
     * @return sharedlist
     */

    public SharedListValidator validateRequiredName (SharedList sharedList){
        return validateRequiredName(sharedList.getName());
    }

    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ]Validate the required name string
     * @param name
     * @return sharedlist
     */

    public SharedListValidator validateRequiredName (String name){
        // Only emptiness is checked here; length is checked separately by validateName, so both
        // may be called and both errors can be recorded.
        if(ValidationHelper.isEmpty(name)){
            addErrorResult(SharedList.NAME_FIELD_ID, ValidationMessageKey.IS_REQUIRED_FIELD);
         }
        return this;
    }

    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ]Validate the shared list's  name
     * @param sharedList
     * @return sharedlist
     */

    public SharedListValidator validateName (SharedList sharedList){
        return validateName( sharedList.getName());
    }

    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ] Validate the passed name
     * @param name
     * @return sharedlist
     */

    public SharedListValidator validateName (String name){

        if(ValidationHelper.isExceedMaxChars(name, SharedList.NAME_MAX_CHARS)){
            addErrorResult(SharedList.NAME_FIELD_ID, ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH,String.valueOf(SharedList.NAME_MAX_CHARS));
         }
        return this;
    }

    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ] Validate that the shared list's name is unique
     * @param sharedList
     * @param sharedLists
     * @return sharedlist
     */

    public SharedListValidator validateUniqueName (SharedList sharedList, Collection<SharedListThinDTO> sharedLists ){

        // The list's own id is passed so that its existing entry in sharedLists is skipped rather
        // than reported as a clash.
        return validateUniqueName(sharedList.getId(),  sharedList.getName(), sharedLists);
    }

    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ] Validate that the name is unique among the other shared lists
     * @param id
     * @param  name
     * @param sharedLists
     * @return sharedlist
     */

    public SharedListValidator validateUniqueName (long id, String name, Collection<SharedListThinDTO> sharedLists ){

        for (SharedListThinDTO sl : sharedLists){
            // Matching ignores case, so "Sales" and "sales" clash. The id comparison skips the
            // list being edited. At most one error is added however many lists match.
            if(sl.getId()!=id && sl.getName().compareToIgnoreCase(name)==0 ){
                addErrorResult(SharedList.NAME_FIELD_ID, ValidationMessageKey.NAME_ALREADY_IN_USE);
                break;
            }

        }

        return this;
    }

    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ] whether the validation results contain errors
     * @return boolean
     */
    public boolean hasErrors(){
        return validationResults.hasErrors();
    }


    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ] return the validation results
     * @return ValidationResults
     */
    public ValidationResults getValidationResults() {
        return validationResults;
    }

    /**
     * [ VALIDATOR ]
     * [ DESCRIPTION ] validates the string and sets the parsed values on the shared list
     * @param sharedList
     * @param stringify
     * @return sharedlist
     */
    public SharedListValidator validateAndSetValues(SharedList sharedList, String stringify) {

        // An empty string gives a required-field error and leaves the existing values unchanged.
        if(ValidationHelper.isEmpty(stringify)) {
            addErrorResult(SharedList.VALUE_FIELD_ID, ValidationMessageKey.IS_REQUIRED_FIELD);
        }else {
            try {
                // A LinkedHashSet keeps the input order and drops duplicate values. An
                // IllegalArgumentException from parsing leaves the previous values in place and is
                // reported as invalid empty lines.
                sharedList.setValues(SharedListValue.toValues(new LinkedHashSet<SharedListValue>(), stringify));
            }catch(IllegalArgumentException e) {
                addErrorResult(SharedList.VALUE_FIELD_ID, ValidationMessageKey.INVALID_EMPTY_LINES);
            }
        }

        return this;
    }
}
