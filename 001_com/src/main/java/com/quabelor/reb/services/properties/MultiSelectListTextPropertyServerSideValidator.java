/*
 * Validates multi-select text list values on the server. After the shared value validator succeeds
 * on a non-empty selection, every selected item must be one of the property's possible values.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.ListPossibleValue;
import com.quabelor.reb.client.properties.validation.MultiSelectListTextPropertyValidator;
import com.quabelor.reb.client.properties.value.ListTextPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectListTextPropertyServerSideValidator extends PropertyServerSideValidator {

    /**
     * This is cast once in the constructor from getValidator(), so validateValue can call the
     * list-specific method directly.
     */
    private MultiSelectListTextPropertyValidator validator = null;

    public MultiSelectListTextPropertyServerSideValidator(final PropertyService service) {
        super(service, new MultiSelectListTextPropertyValidator());
        validator = (MultiSelectListTextPropertyValidator)getValidator();
    }

    @Override
    public ValidationResults validateValue(final PropertyValue propertyValue) {
        ListTextPropertyValue listPropertyValue = (ListTextPropertyValue)propertyValue;
        ValidationResult result = validator.validateValue(listPropertyValue);
        if (result.isSuccess() && listPropertyValue.getValue() != null && listPropertyValue.getValue().size() != 0) {
            // The flag starts false, so when the property's possible-value list is null, every
            // non-empty selection fails.
            boolean valueInPossibleValues = false;

            // if possible values are defined then we must ensure that the selected value is in the list of possible values
            List<ListPossibleValue> possibleValues = listPropertyValue.getProperty().getPossibleValues();
            if (possibleValues != null) {
                // Only the value strings are compared, through List.contains, so matching is exact
                // and case-sensitive. With possible values [Red, Green], a selection of Red and
                // red fails on red.
                List<String> valueStrings = new ArrayList<String>();
                for(ListPossibleValue value : possibleValues) {
                    valueStrings.add(value.getValue());
                }

                valueInPossibleValues = true;
                for (PropertyValueItem selectedValue : listPropertyValue.getValue()) {
                    if (!valueStrings.contains(selectedValue.getListValue())) {
                        valueInPossibleValues = false;
                        break;
                    }
                }

            }
            // One VALUE_NOT_FOUND is added however many selections are missing. A non-null but
            // empty possible-value list also ends here, because the first selection is never
            // found.
            if (!valueInPossibleValues) {
                result.addErrorMessage(ValidationMessageKey.VALUE_NOT_FOUND);
            }
        }
        ValidationResults results = new ValidationResults().addResult(result);
        return results;
    }

}
